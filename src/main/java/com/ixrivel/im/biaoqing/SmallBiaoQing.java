/*
 * Loads each decodable image under the assets folder once into a map keyed by its bracketed code.
 * convert then covers each bracketed run in a text that is a known code with an image span.
 * initialize must run before convert or getEntries find anything.
 */
package com.ixrivel.im.biaoqing;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import elmevan.system.ELog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 小表情：assets/biaoqing 下每张图片是一个表情，文件名（不含扩展名）加方括号就是发送的文字，
 * 例如 smile.png 对应 "[smile]"。
 */
public class SmallBiaoQing {

    private static final String ASSETS_DIR = "biaoqing";

    /**
     * Matches a bracket pair with at least one character and no brackets inside, for example
     * "[smile]" in "a[smile]b", but not "[]" or "[[x]]" as a whole.
     */
    private static final Pattern PATTERN_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 表情文字 -> 图片，按文件名排序
     */
    private final LinkedHashMap<CharSequence, Bitmap> biaoqings = new LinkedHashMap<CharSequence, Bitmap>();

    public void initialize(Context context) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(ASSETS_DIR);
            // Sorting the names before insertion makes the LinkedHashMap, and so getEntries,
            // iterate in file-name order.
            Arrays.sort(names);
            for (String name : names) {
                int dot = name.lastIndexOf('.');
                // The extension is cut at the last dot, so "a.b.png" gives "[a.b]". A name with no
                // dot, or whose only dot is first, is kept whole, so ".png" gives "[.png]".
                String code = "[" + (dot > 0 ? name.substring(0, dot) : name) + "]";
                InputStream input = assets.open(ASSETS_DIR + "/" + name);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    // A file that fails to decode gives null and is skipped, so not every asset
                    // becomes a code.
                    if (bitmap != null) {
                        biaoqings.put(code, bitmap);
                    }
                } finally {
                    input.close();
                }
            }
        } catch (IOException e) {
            // One IOException ends the whole loop, leaving only the codes loaded before it.
            ELog.e(e);
            e.printStackTrace();
        }
    }

    public Set<Map.Entry<CharSequence, Bitmap>> getEntries() {
        return biaoqings.entrySet();
    }

    /**
     * 把文字中的表情文字换成 size 像素见方的图片；文字本身不变，长度与原文相同。
     */
    public SpannableStringBuilder convert(Context context, CharSequence text, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher m = PATTERN_CODE.matcher(text);
        while (m.find()) {
            Bitmap bitmap = biaoqings.get(m.group());
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // A new drawable is made for each match, while the bitmap behind it is shared from
                // the map.
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
