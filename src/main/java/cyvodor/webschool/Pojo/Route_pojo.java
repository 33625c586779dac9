/*
 * One transport route: code, vehicle number, pick-up time, contact and destination.
 */
package cyvodor.webschool.Pojo;

public class Route_pojo {
    public String route_code, veh_number, pick_tym, contact, destination;
}
