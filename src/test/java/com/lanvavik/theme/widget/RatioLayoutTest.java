/*
 * Checks how RatioLayout derives one side from the other through a ratio, under several
 * combinations of measure specs. Each layout is built from a one-element compiled XML document
 * assembled with Robolectric's resource writers. The constructor therefore receives an
 * AttributeSet like real inflation would give, with or without a zx:ratio attribute.
 */
package com.lanvavik.theme.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.res.android.ResourceTypes.*;

import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.view.View.MeasureSpec;

import com.lanvavik.theme.HttpClientTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(HttpClientTestRunner.class)
public class RatioLayoutTest {

    /** A RatioLayout from a compiled element as aapt writes it: zx:ratio="1.5" is stored as a float. */
    private static RatioLayout inflate(Float ratio) throws Exception {
        // 1024 bytes is ample for one element with at most one attribute, and only the bytes up to
        // position are handed on.
        ByteBuffer buf = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        ResStringPool_header.Writer pool = new ResStringPool_header.Writer();
        ResXMLTree_attrExt.Writer start = new ResXMLTree_attrExt.Writer(buf, pool, null, "RatioLayout");
        if (ratio != null) {
            start.attr(pool.string("http://schemas.android.com/zx"), pool.string("ratio"), pool.string(ratio.toString()),
                    new Res_value((byte) TypedValue.TYPE_FLOAT, Float.floatToIntBits(ratio)), "zx:ratio");
        }
        ResXMLTree_endElementExt.Writer end = new ResXMLTree_endElementExt.Writer(buf, pool, null, "RatioLayout");
        ResXMLTree_header.write(buf, pool, () -> {
            ResXMLTree_node.write(buf, RES_XML_START_ELEMENT_TYPE, start::write);
            ResXMLTree_node.write(buf, RES_XML_END_ELEMENT_TYPE, end::write);
        });
        // XmlBlock is a hidden framework class, reached by reflection, that parses compiled XML
        // from the byte array it is given.
        Object block = ReflectionHelpers.callConstructor(Class.forName("android.content.res.XmlBlock"),
                ClassParameter.from(byte[].class, Arrays.copyOf(buf.array(), buf.position())));
        XmlResourceParser parser = ReflectionHelpers.callInstanceMethod(block, "newParser");
        // The block's parser returns START_DOCUMENT on its first next(), so a second call is
        // needed to stand on the RatioLayout start tag whose attributes the constructor reads.
        parser.next();
        parser.next();
        return new RatioLayout(RuntimeEnvironment.getApplication(), parser);
    }

    private static String measure(RatioLayout layout, int widthSpec, int heightSpec) {
        layout.measure(widthSpec, heightSpec);
        return layout.getMeasuredWidth() + "x" + layout.getMeasuredHeight();
    }

    @Test
    public void keepsItsRatio() throws Exception {
        int exactly720 = MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY);
        int exactly300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int upTo500 = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        RatioLayout byDefault = inflate(null);
        // Without zx:ratio a default ratio still applies. A width of exactly 720 gives height 310,
        // and a height of exactly 300 gives width 697 even though the width spec caps at 500.
        assertEquals("720x310", measure(byDefault, exactly720, unspecified));
        assertEquals("697x300", measure(byDefault, upTo500, exactly300));

        RatioLayout given = inflate(1.5f);
        // The ratio is width over height: an exact width of 720 gives 720 / 1.5 = 480, within the
        // 500 cap on height.
        assertEquals("720x480", measure(given, exactly720, upTo500));
        // An exact height of 300 with an open width gives 300 × 1.5 = 450.
        assertEquals("450x300", measure(given, unspecified, exactly300));
        // When both sides are exact, the specs win and the ratio is not applied.
        assertEquals("720x300", measure(given, exactly720, exactly300));
        // With neither side exact, no size is derived and the result is 0x0.
        assertEquals("0x0", measure(given, upTo500, upTo500));
    }
}
