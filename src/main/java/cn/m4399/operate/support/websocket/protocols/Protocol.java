/*
 * Checks a WebSocket subprotocol offer against one fixed protocol name, and compares, hashes,
 * prints and copies instances by that name alone. An empty name accepts any offer. Otherwise the
 * offer has its spaces removed and is split on commas, and one token must equal the name exactly.
 */
package cn.m4399.operate.support.websocket.protocols;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

public class Protocol implements IProtocol {

    private final String providedProtocol;
    private static final Pattern spacePattern = Pattern.compile(" ");
    private static final Pattern commaPattern = Pattern.compile(",");

    public Protocol(String providedProtocol) {
        // Null is rejected here, so equals, hashCode and acceptProvidedProtocol can use
        // providedProtocol without null checks.
        if (providedProtocol == null) {
            throw new IllegalArgumentException();
        }
        this.providedProtocol = providedProtocol;
    }

    @Override
    public boolean acceptProvidedProtocol(String inputProtocol) {
        if ("".equals(providedProtocol)) {
            return true;
        }
        // Example: with the name "chat", the offer "a, chat" becomes "a,chat", splits into "a" and
        // "chat", and matches. The match is case-sensitive.
        inputProtocol = spacePattern.matcher(inputProtocol).replaceAll("");
        String[] arrayOfProtocol = commaPattern.split(inputProtocol);
        for (String each : arrayOfProtocol) {
            if (providedProtocol.equals(each)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IProtocol copyInstance() {
        return new Protocol(getProvidedProtocol());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing with getClass means a subclass instance is never equal to a plain Protocol
        // with the same name.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Protocol protocolObj = (Protocol) o;
        return (providedProtocol.equals(protocolObj.providedProtocol));
    }

    @Override
    public String getProvidedProtocol() {
        return providedProtocol;
    }

    @Override
    public int hashCode() {
        return providedProtocol.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return getProvidedProtocol();
    }
}
