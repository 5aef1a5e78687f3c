/*
 * Labels the two files in a document comparison, and each label names that file in validation
 * error messages.
 */
package kd.ai.cvp.common.Enum;

/** 文档比对 - 文件校验类型 */
public enum FileValidTypeEnum {

    BASE("原文档"), COMPARISON("比对文档");

    private final String name;

    FileValidTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
