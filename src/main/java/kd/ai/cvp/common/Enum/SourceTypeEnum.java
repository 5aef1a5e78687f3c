/*
 * Holds the source value that LicenseUtils writes into its page write-off and release log lines.
 */
package kd.ai.cvp.common.Enum;

/** 算法调用来源类型 */
public enum SourceTypeEnum {

    FILEDIFFERENCE("filedifference");

    private final String value;

    SourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
