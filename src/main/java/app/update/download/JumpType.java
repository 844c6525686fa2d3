/*
 * Names the update paths by integer code and maps codes back through a table built once when the
 * enum loads. fromCode returns UNKNOWN for codes without a constant; for example, 7 gives UNKNOWN
 * and 1 gives GP.
 */
package app.update.download;

import android.util.SparseArray;

public enum JumpType {
    UNKNOWN(-1),
    GP(1),
    SHAREIT(2),
    SYSTEM_DOWNLOAD(3),
    SYSTEM_DOWNLOAD_SILENCE(4);

    public static SparseArray<JumpType> codeMap = new SparseArray<>();
    static {
        for (JumpType jumpType : JumpType.values()) {
            codeMap.put(jumpType.code, jumpType);
        }
    }

    public int code;

    JumpType(int code) {
        this.code = code;
    }

    public static JumpType fromCode(int code) {
        return codeMap.get(code, UNKNOWN);
    }
}
