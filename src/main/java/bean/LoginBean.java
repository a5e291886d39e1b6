/*
 * Carries a result flag, a message and data as a single string rather than a nested object.
 */
package bean;

public class LoginBean {

    public boolean code;
    public String  msg;
    public String data;

}
