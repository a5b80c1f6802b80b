package com.valvovel.music.classique_zaman_mp3;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A track's tag: the text, comment and link frames of the ID3v2 tag at the head of an MP3 file. */
public class TrackInfo {

    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    public String genre = "";
    public String description = "";
    public String details = "";
    public String artistUrl = "";
    public String albumUrl = "";
    public String trackUrl = "";

    /** The tag read from the track's first bytes, or null when they hold no ID3v2 tag. */
    public static TrackInfo parse(byte[] head) {
        if (head == null || head.length < 10 || head[0] != 'I' || head[1] != 'D' || head[2] != '3') {
            return null;
        }
        int version = head[3];
        int end = Math.min(head.length, 10 + syncsafe(head, 6));
        TrackInfo info = new TrackInfo();
        int pos = 10;
        while (pos + 10 <= end && head[pos] != 0) {
            String id = new String(head, pos, 4, StandardCharsets.ISO_8859_1);
            int size = version >= 4 ? syncsafe(head, pos + 4) : bigEndian(head, pos + 4);
            int start = pos + 10;
            pos = start + size;
            if (size < 1 || pos > end) {
                break;
            }
            String raw = text(head, start, size);
            String text = raw.replace("\u0000", "").trim();
            if ("TIT2".equals(id)) {
                info.title = text;
            } else if ("TPE1".equals(id)) {
                info.artist = text;
            } else if ("TALB".equals(id)) {
                info.album = text;
            } else if ("TYER".equals(id) || "TDRC".equals(id)) {
                info.year = text;
            } else if ("TCON".equals(id)) {
                info.genre = text;
            } else if ("TIT3".equals(id)) {
                info.description = text;
            } else if ("COMM".equals(id) && size > 4) {
                // after the language: a short description, then the comment
                String comment = raw.substring(3);
                info.details = comment.substring(comment.indexOf('\u0000') + 1).replace("\u0000", "").trim();
            } else if ("WOAR".equals(id)) {
                info.artistUrl = link(head, start, size);
            } else if ("WOAS".equals(id)) {
                info.albumUrl = link(head, start, size);
            } else if ("WOAF".equals(id)) {
                info.trackUrl = link(head, start, size);
            }
        }
        return info;
    }

    private static int syncsafe(byte[] b, int at) {
        return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | (b[at + 3] & 0x7f);
    }

    private static int bigEndian(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    /** A link frame's body: the URL, in ISO-8859-1. */
    private static String link(byte[] b, int start, int size) {
        return new String(b, start, size, StandardCharsets.ISO_8859_1).replace("\u0000", "").trim();
    }

    /** A text frame's body: an encoding byte, then the text (a comment's parts apart by a null). */
    private static String text(byte[] b, int start, int size) {
        Charset[] charsets = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};
        int encoding = b[start];
        Charset charset = encoding >= 0 && encoding < charsets.length ? charsets[encoding] : StandardCharsets.ISO_8859_1;
        return new String(b, start + 1, size - 1, charset);
    }
}
