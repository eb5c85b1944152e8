/* Stand-in for the Matisse library's MimeType (see Matisse.java): the picture types to pick. */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG, GIF, BMP, WEBP;

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }

    @Override
    public String toString() {
        return "image/" + name().toLowerCase();
    }
}
