/*
 * Carries the parameters of one login attempt. Builder holds the defaults: checkToken is true and
 * the other flags are false. build copies the values into a new LoginTask through the private
 * constructor, and submit hands the task to LoginManager.handleLoginRequest.
 */
package meltefen;

public class LoginTask {
    public boolean firstLogin;
    public boolean autoLogin;
    public int loginType;
    public String username;
    public String password;
    public boolean checkToken;
    public boolean retry;
    public String extra;
    public String ursToken;

    private LoginTask(Builder builder) {
        this.loginType = builder.loginType;
        this.username = builder.username;
        this.password = builder.password;
        this.ursToken = builder.ursToken;
        this.autoLogin = builder.autoLogin;
        this.firstLogin = builder.firstLogin;
        this.checkToken = builder.checkToken;
        this.retry = builder.retry;
        this.extra = builder.extra;
    }

    /**
     * Same as new Builder with these four arguments; callers set the remaining public fields on
     * the builder, then call build.
     */
    public static Builder builder(int loginType, String userName, String password, String extra){
        return new Builder(loginType, userName, password, extra);
    }

    @Override
    public String toString() {
        // password and extra are left out of the text, so logging a task does not print them.
        return "LoginTask{" +
                "firstLogin=" + firstLogin +
                ", autoLogin=" + autoLogin +
                ", loginType=" + loginType +
                ", username='" + username + '\'' +
                ", checkToken=" + checkToken +
                ", retry=" + retry +
                ", ursToke='" + ursToken + "'" +
                '}';
    }

    public void submit() {
        LoginManager.getInstance().handleLoginRequest(this);
    }

    public static class Builder {
        public boolean firstLogin = false;
        public boolean autoLogin = false;
        public int loginType;
        public String username;
        public String password;
        public boolean checkToken = true;// 默认true
        public boolean retry = false;
        public String unusedText;
        public boolean unusedFlag = false;
        public String extra;

        public String ursToken;

        /**
         * Only these four values are set here; ursToken, autoLogin, firstLogin and retry keep
         * their field defaults unless assigned before build.
         */
        public Builder(int loginType, String userName, String password, String extra) {
            this.loginType = loginType;
            this.username = userName;
            this.password = password;
            this.extra = extra;
        }

        public LoginTask build(){
            LoginTask task = new LoginTask(this);
            if(unusedFlag || unusedText != null){
                return task;
            }
            return task;
        }
    }

}
