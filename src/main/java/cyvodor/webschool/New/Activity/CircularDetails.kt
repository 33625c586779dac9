package cyvodor.webschool.New.Activity

/**
 * Shows one circular, loaded by the "id" extra, with its attachment ("NIL" = none) as a link.
 */
class CircularDetails : NewsFeedDetails() {

    override fun load() {
        request("viewcircular", "circularid", intent.getStringExtra("id").toString()) { obj ->
            val attachment = obj.optString("circular_attachment")
            // An empty attachment adds no link. Without a filename, the link text is the
            // attachment address.
            val link = if (attachment.isEmpty() || attachment == "NIL") ""
            else "<p><a href=\"$attachment\">" + obj.optString("filename", attachment) + "</a></p>"
            // The empty image hides the picture.
            show(obj.getString("circular_subject"), obj.getString("circular_date"), "", obj.getString("circular_contents") + link)
        }
    }
}
