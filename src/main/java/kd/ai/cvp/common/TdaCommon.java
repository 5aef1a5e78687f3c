/*
 * Holds the comma-separated, lower-case extension list that CommonUtil matches file extensions and
 * attachment types against.
 */
package kd.ai.cvp.common;

/** 文档比对 - 常量 */
public class TdaCommon {

    /** 文档比对 */
    public static final class Tda {

        public static final String TDA_FILTER_TYPES = "jpg,jpeg,png,bmp,pdf,doc,docx,ofd,wps";
    }
}
