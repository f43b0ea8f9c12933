/*
 * Value type identifying a theme by type, package name and optional uri. It converts to JSON for
 * binder string arguments and to a Parcel for Parcelable transport. JSON uses the keys t, p and
 * path, while writeToParcel and the Parcel constructor use the order type, package, uri string.
 * The shared UNSET instance has type -1, and equals treats every ThemeRef of that type as the same
 * regardless of its other fields.
 */
package app.collect;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ThemeRef implements Parcelable {

    private static final String TAG = "fy";

    public static final int THEME_DEFAULT = 0;
    public static final int THEME_DEVICE = 1;

    public static final int UNSET_THEME = -1;

    /**
     * The private constructor defaults type to THEME_DEFAULT, so the static block below has to set
     * the unset type afterwards.
     */
    public static final ThemeRef UNSET = new ThemeRef();

    static {
        UNSET.type = UNSET_THEME;
    }

    String packageName;
    Uri uri;
    int type = THEME_DEFAULT;

    private ThemeRef() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null uri string leaves uri
     * null.
     */
    private ThemeRef(Parcel in) {
        type = in.readInt();
        packageName = in.readString();
        String uriValue = in.readString();
        if (uriValue != null) {
            uri = Uri.parse(uriValue);
        }
    }

    public static ThemeRef ofPackage(String packageName) {
        ThemeRef theme = new ThemeRef();
        theme.packageName = packageName;
        theme.type = THEME_DEFAULT;
        return theme;
    }

    /**
     * A type of -1 always maps to the one shared UNSET instance. Absent p or path keys yield null
     * fields, and malformed text or a missing t key yields null through the catch.
     */
    static ThemeRef fromJson(String themeRef) {
        try {
            JSONObject embed = new JSONObject(themeRef);
            int type = embed.getInt("t");
            if (type == ThemeRef.UNSET_THEME) {
                return UNSET;
            }
            ThemeRef theme = new ThemeRef();
            theme.type = type;
            theme.packageName = embed.optString("p", null);
            String uriText = embed.optString("path", null);
            if (uriText != null) {
                theme.uri = Uri.parse(uriText);
            }
            return theme;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null fields are omitted, and fromJson reads them back as null. For example,
     * ofPackage("a.b").toJson() gives {"t":0,"p":"a.b"}.
     */
    public final String toJson() {
        try {
            JSONObject embed = new JSONObject();
            embed.put("t", type);
            if (packageName != null) {
                embed.put("p", packageName);
            }
            if (uri != null) {
                embed.put("path", uri.toString());
            }
            return embed.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by
     * this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ThemeRef other = (ThemeRef) obj;
        if (type != other.type) {
            return false;
        }
        // Two refs with the unset type are equal without comparing uri or package name.
        if (type == ThemeRef.UNSET_THEME) {
            return true;
        }
        if (uri == null) {
            if (other.uri != null) {
                return false;
            }
        } else if (!uri.equals(other.uri)) {
            return false;
        }
        if (packageName == null) {
            if (other.packageName != null) {
                return false;
            }
        } else if (!packageName.equals(other.packageName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uri == null) ? 0 : uri.hashCode());
        result = prime * result
                + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + type;
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0
     *              or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(packageName);
        // A null uri is written as a null string, which the Parcel constructor checks before
        // parsing.
        dest.writeString(uri == null ? null : uri.toString());
    }

    public static final Creator<ThemeRef> CREATOR =
            new Creator<ThemeRef>() {
                // Returns null instead of propagating an exception, so array elements read through
                // this creator may be null.
                public ThemeRef createFromParcel(Parcel in) {
                    try {
                        return new ThemeRef(in);
                    } catch (Exception e) {
                        return null;
                    }
                }

                public ThemeRef[] newArray(int size) {
                    return new ThemeRef[size];
                }
            };
}
