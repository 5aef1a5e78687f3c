// Stand-in of the vision platform's template service: the template's fields from the stand-in table
// t_cvp_ocr_template_field (stub-schema.sql).
package stub.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OcrTemplateFiledsService {

    public List<Map<String, Object>> getFiledInfoByNumber(String businessobject, String number) {
        DynamicObjectCollection fields = QueryServiceHelper.query("cvp_ocr_template_field", "key,name,type",
            new QFilter[]{new QFilter("number", "=", number)}, "id");
        if (fields.isEmpty()) {
            throw new KDBizException("模板不存在：" + number);
        }
        return fields.stream().map(f -> {
            f.getValues().remove("id");
            return f.getValues();
        }).collect(Collectors.toList());
    }
}
