/*
 * Holds one service-name string, read through getName, that names the PDF comparison service for
 * license call counting.
 */
package kd.ai.cvp.common.Enum;

/** 许可计数服务名称 */
public enum LicenseCountServiceNameEnum {

    TDA_SERVICE_FOR_PDF("tda_service_for_pdf");

    private final String name;

    LicenseCountServiceNameEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
