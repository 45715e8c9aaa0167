/*
 * Immutable boolean wrapper whose equality, hash and text form depend only on the login flag.
 */
package app.event;

@kotlin.Metadata
public final class LoginSuccessEvent {

    public final boolean login;

    public final boolean isLogin() {
        return 
                this.login;
    }

    public LoginSuccessEvent(boolean login) {
        this.login = login;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoginSuccessEvent)) {
            return false;
        }
        LoginSuccessEvent loginSuccessEvent = (LoginSuccessEvent) obj;
        return 
                this.login == loginSuccessEvent.login;
    }

    @Override
    public int hashCode() {
        // Both branches reduce to the flag itself, so true hashes to 1 and false to 0. This agrees
        // with equals, which also compares only login.
        boolean login = this.login ? true : 
                false;
        if (login) {
            return 1;
        }
        return 
                login ? 1 : 0;
    }

    @Override
    public String toString() {
        // Labels the field isLogin, e.g. LoginSuccessEvent(isLogin=true).
        return "LoginSuccessEvent(isLogin=" + this.login + ")";
    }
}
