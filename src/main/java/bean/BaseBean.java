/*
 * Carries only a result flag and a message; code stays false until assigned.
 */
package bean;

/**
 * 该bean太过于通用，以至于命名也比较通用
 */
public class BaseBean {
    public boolean code;
    public String  msg;
}
