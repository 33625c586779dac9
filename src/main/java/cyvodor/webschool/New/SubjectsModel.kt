/*
 * Mutable data holder pairing a subject and its code with employee details.
 */
package cyvodor.webschool.New

/**
 * equals and hashCode compare all five non-null String fields.
 */
data class SubjectsModel(
    var subject : String,
    var sub_code : String,
    var employeeName : String,
    var employeeMobile : String,
    var employeePhoto : String)
