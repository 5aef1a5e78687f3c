/*
 * Maps storage kinds to short codes so a stored code can be turned back into a constant.
 */
package kd.ai.cvp.common.Enum;

/** 文件存储类型 */
public enum StorageTypeEnum {

    TMP("tmp"), ATTACHMENT("att");

    private final String value;

    StorageTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Linear scan over the constants. For example, "att" gives ATTACHMENT, while an unknown code
     * or null gives null because equals never matches null.
     */
    public static StorageTypeEnum getStorageTypeEnum(String value) {
        for (StorageTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
