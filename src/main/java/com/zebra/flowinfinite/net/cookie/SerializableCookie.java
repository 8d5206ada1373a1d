/*
 * Makes an HttpCookie serializable by writing its fields by hand in a fixed order and building a
 * new cookie from them on read. Both cookie fields are transient, so after deserialization the
 * constructor's cookie is null and getCookie returns the rebuilt clientCookie instead.
 */
package com.zebra.flowinfinite.net.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Date;

public class SerializableCookie implements Serializable {
    private static final long serialVersionUID = 6374381828722046732L;

    private final transient HttpCookie cookie;
    private transient HttpCookie clientCookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Reads must match writeObject's order and types exactly: name, value, comment, domain, expiry
     * date, path, version, secure flag.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        clientCookie = new HttpCookie(name, value);

        String comment = (String) in.readObject();
        clientCookie.setComment(comment);

        clientCookie.setDomain((String) in.readObject());

        // The stream holds an absolute expiry date, turned back into the seconds remaining now;
        // for example, a cookie saved with 3600 seconds left and read 600 seconds later gets a max
        // age of 3000.
        Date date = (Date) in.readObject();

        if (date != null) {
            long maxAge = (date.getTime() - System.currentTimeMillis()) / 1000L;
            clientCookie.setMaxAge(maxAge);
        }

        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());

    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        Date date = new Date(cookie.getMaxAge() * 1000L + System.currentTimeMillis());
        out.writeObject(date);
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }
}
