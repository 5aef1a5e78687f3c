// Stand-in of the vision platform's classifier microservice, which cannot be had here: it reads the saved
// file back and answers from it and the class id.
package stub.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;

import kd.bos.fileservice.FileServiceFactory;

public class OcrClassifierService {

    public Map<String, Object> singleClassify(String businessobject, long classifyId, String fileName, String fileType,
                                              long fileSize, String file, String storageType) throws IOException {
        byte[] bytes;
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(file)) {
            bytes = ByteStreams.toByteArray(in);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("businessobject", businessobject);
        result.put("classifyId", classifyId);
        result.put("fileName", fileName);
        result.put("fileType", fileType);
        result.put("size", bytes.length);
        result.put("md5", Hashing.md5().hashBytes(bytes).toString());
        return result;
    }
}
