package event;

/**
 * 用户登录成功的event
 */
public class LoginSuccessEvent {
}
