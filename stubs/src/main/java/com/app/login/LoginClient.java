// Stand-in for the sign-in client: there is no sign-in service here, so every start
// answers with a sign-in error, and the splash screen goes on as it does when signing in fails.
package com.app.login;

import com.c.endgame.LoginScreen;

public class LoginClient {

    public LoginScreen screen = null;

    public void start() {
        screen.onLoginError();
    }
}
