/*
 * Reverses a gzip-then-Base64 packing: decodes the Base64 text, inflates the gzip stream and reads
 * it whole as UTF-8 text.
 */
package com.belvazo.msdk.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

public class ZipString {

    /** Base64, then gzip, back to the string that was zipped. */
    public static String zipString2Json(String zipped) {
        try (Scanner scanner = new Scanner(new GZIPInputStream(new ByteArrayInputStream(
                Base64.decode(zipped, Base64.DEFAULT))), "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes next() return the whole inflated text; empty content yields
            // "".
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // A bad gzip header or stream surfaces as an unchecked IllegalArgumentException for
            // the caller.
            throw new IllegalArgumentException("not a zipped string", e);
        }
    }
}
