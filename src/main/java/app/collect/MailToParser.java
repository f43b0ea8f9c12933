/*
 * Parses a mailto: string into a map of lower-cased, URI-decoded query keys to decoded values,
 * with the address merged under "to"; toString() writes the map back out. Null input throws
 * NullPointerException, and a string without the prefix throws RuntimeException. A failure after
 * that returns whatever was parsed so far.
 */
package app.collect;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MailToParser {

    HashMap<String, String> params = new HashMap<>();

    private MailToParser() {

    }

    public static MailToParser parse(String inputPrm) {
        if (inputPrm == null) {
            throw new NullPointerException();
        }

        if (!inputPrm.startsWith("mailto:")) {
            throw new RuntimeException("Not a MyMailTo scheme");
        }

        MailToParser mailTo = new MailToParser();
        try {
            String workPrm = inputPrm.substring(7);
            int queryIndex = workPrm.indexOf('?');

            String query = null;
            // A '?' with nothing after it yields no query at all.
            if (queryIndex >= 0 && workPrm.length() > (queryIndex + 1)) {
                query = workPrm.substring(queryIndex + 1);
            }

            if (query != null) {
                String[] queryItems = query.split("&");
                for (String item : queryItems) {
                    // Only the first two parts count: "a=b=c" stores b under a, and a key without
                    // '=' maps to null; a repeated key keeps its last value.
                    String[] pair = item.split("=");
                    if (pair.length != 0) {
                        String key = Uri.decode(pair[0]).toLowerCase(Locale.ROOT);
                        String val = pair.length > 1 ? Uri.decode(pair[1]) : null;
                        mailTo.params.put(key, val);
                    }
                }
            }

            // the address part is everything before the query
            String to;
            // The address and any "to" parameter are joined, e.g. "mailto:a@x?to=b@y" gives "a@x,
            // b@y"; an empty address just keeps the parameter's value.
            if (queryIndex >= 0) {
                to = workPrm.substring(0, queryIndex);
            } else {
                to = workPrm;
            }

            if (to != null) {
                String oldTo = mailTo.getTo();
                if (oldTo != null) {
                    if (to.length() > 0) {
                        to += ", ";
                    }
                    to += oldTo;
                }
                mailTo.params.put("to", to);
            }

            return mailTo;
        } catch (Exception e) {
        }

        return mailTo;
    }

    public final String getTo() {
        return this.params.get("to");
    }

    @Override
    public final String toString() {
        //查询参数
        StringBuilder query = new StringBuilder();
        query.append('?');
        // Every entry, "to" included, becomes a query pair followed by '&', and the address part
        // is left empty, in HashMap order, e.g. {to=a} gives "mailto:?to=a&".
        for (Map.Entry<String, String> e : this.params.entrySet()) {
            query.append(Uri.encode(e.getKey()))
                    .append('=')
                    .append(e.getValue() == null ? "" : Uri.encode(e.getValue()))
                    .append('&');
        }

        //组装合理的mailto scheme
        StringBuilder uri = new StringBuilder();
        uri.append("mailto:");
        uri.append(query);

        return uri.toString();
    }
}
