package event;

/**
 * 选择路线
 */
public class DriverRouteEvent {

}
