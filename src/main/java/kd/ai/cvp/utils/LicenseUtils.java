/*
 * Checks the product license and tracks reserved page counts in the "ai-cvp" app cache.
 * checkLicense stores a reserved count under a count key. ensureCallNumToAlgo later reads and
 * removes it and logs whether the pages were written off or released. The async and by-task
 * variants look up the count key through a task id mapping kept in the same cache.
 */
package kd.ai.cvp.utils;

import java.util.Objects;

import kd.ai.cvp.common.Enum.SourceTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class LicenseUtils {

    private static final Log LOGGER = LogFactory.getLog(LicenseUtils.class);

    private static final String GROUP = "PROCVP";

    /** 许可校验，通过时预占调用页数 */
    public static boolean checkLicense(int pageNum, String serviceName, String countKey) {
        if (!hasLicense(GROUP)) {
            LOGGER.info("无许可，服务：{}，页数：{}", serviceName, pageNum);
            return false;
        }
        // The reservation is a cache entry keyed by countKey. A second call with the same key
        // replaces the earlier count, not adds to it.
        cache().put(countKey, pageNum);
        return true;
    }

    /** 是否有研发许可 */
    public static boolean checkHasRDLicense() {
        return hasLicense("PROCVPRD");
    }

    /** 刷新缓存中的预置数量 */
    public static void refreshPresetNumInCache(String tenantCode, String tenantName, String productId, String taskId) {
        // The cache key is built from the tenant code, for example presetNum_T1. The other
        // arguments appear only in the log.
        cache().put("presetNum_" + tenantCode, LicenseServiceHelper.getProductInfo().get("presetNum"));
        LOGGER.info("刷新预置数量：{},{},{},{}", tenantCode, tenantName, productId, taskId);
    }

    /** 核销或释放预占的调用页数 */
    public static void ensureCallNumToAlgo(boolean isSuc, String countKey, SourceTypeEnum sourceType) {
        IAppCache cache = cache();
        Integer num = cache.get(countKey, Integer.class);
        // The entry is removed before branching, so each reservation is settled at most once,
        // whichever branch runs.
        cache.remove(countKey);
        // Logs a write-off only for a success with a stored count while the license still holds; a
        // missing count, a failure or a lost license logs a release.
        if (isSuc && num != null && hasLicense(GROUP)) {
            LOGGER.info("核销页数：{},{},{}", num, sourceType.getValue(), countKey);
        } else {
            LOGGER.info("释放页数：{},{},{}", num, sourceType.getValue(), countKey);
        }
    }

    /** 异步核销或释放 */
    public static void ensureCallNumToAlgoAsync(boolean isSuc, String taskId, SourceTypeEnum sourceType) {
        // The count key is read on the calling thread. A task with no mapping returns without
        // submitting anything.
        String countKey = cache().get(taskId, String.class);
        if (countKey == null) {
            return;
        }
        // Runs with the caller's RequestContext so the cache and license checks in
        // ensureCallNumToAlgo see the same tenant.
        ThreadUtils.get().submit(() -> {
            ensureCallNumToAlgo(isSuc, countKey, sourceType);
            return null;
        }, RequestContext.get());
    }

    /** 按实际页数核销任务调用 */
    public static boolean ensurePracticalCallNumByTaskIdAndPageNum(String taskId, int pageNum, String serviceName,
                                                                   SourceTypeEnum sourceType) {
        if (!hasLicense(GROUP)) {
            return false;
        }
        IAppCache cache = cache();
        // With no task mapping, the task id itself becomes the count key; for example, task t1
        // stores 3 pages under "t1", which is then written off and removed at once.
        String countKey = Objects.toString(cache.get(taskId, String.class), taskId);
        cache.put(countKey, pageNum);
        // Settled right after writing, so the actual page count replaces any earlier reservation
        // under the same key.
        ensureCallNumToAlgo(true, countKey, sourceType);
        return true;
    }

    private static boolean hasLicense(String group) {
        return LicenseServiceHelper.checkPerformGroup(group).getHasLicense();
    }

    private static IAppCache cache() {
        return AppCache.get("ai-cvp");
    }
}
