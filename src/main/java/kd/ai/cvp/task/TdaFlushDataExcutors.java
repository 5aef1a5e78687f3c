/*
 * Polls the remote document service in the background for comparison tasks still marked running.
 * It pushes their status into TdaUtils until none remain. A single poll loop runs at a time, and
 * it restarts itself if new running tasks appear just as it stops.
 */
package kd.ai.cvp.task;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.ai.cvp.entity.param.OcrParam;
import kd.ai.cvp.entity.tda.TdaBatchTaskInfoResult;
import kd.ai.cvp.entity.tda.TdaBatchTaskInfoResult.BatchTaskInfoVO;
import kd.ai.cvp.utils.OcrHttpClientUtils;
import kd.ai.cvp.utils.TdaUtils;
import kd.ai.cvp.utils.ThreadUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TdaFlushDataExcutors {

    private static final Log LOGGER = LogFactory.getLog(TdaFlushDataExcutors.class);

    /**
     * Guards the single poll loop within this class loader. It is true from a successful start
     * until the loop's finally block runs.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean();

    /** 后台刷新运行中的比对任务，同时只运行一个 */
    public static void excuteTask(RequestContext rc) {
        // Only the caller that switches the flag from false to true starts a loop; concurrent
        // calls return at once.
        if (!RUNNING.compareAndSet(false, true)) {
            return;
        }
        ThreadUtils.get().submit(() -> {
            try {
                while (refresh()) {
                    // The pause between polls comes from the system property
                    // cvp.tda.refresh.interval, in milliseconds, and defaults to 3000.
                    Thread.sleep(Long.getLong("cvp.tda.refresh.interval", 3000L));
                }
            } finally {
                // The flag is cleared even when sleep is interrupted, so a later call can start
                // polling again.
                RUNNING.set(false);
            }
            // 停止期间新建的任务
            if (!runningTasks().isEmpty()) {
                // This covers tasks that were marked running after the last empty query but before
                // the flag was cleared; without it they would wait for the next external trigger.
                excuteTask(rc);
            }
            return null;
        }, rc);
    }

    private static DynamicObjectCollection runningTasks() {
        return QueryServiceHelper.query("cvp_tda_task_history", "taskid",
            new QFilter[]{new QFilter("billstatus", "=", "running")});
    }

    private static boolean refresh() {
        try {
            DynamicObjectCollection rows = runningTasks();
            if (rows.isEmpty()) {
                return false;
            }
            // Joins the ids into one comma-separated string, for example rows t1 and t2 give
            // "t1,t2".
            String taskIds = rows.stream().map(r -> r.getString("taskid")).collect(Collectors.joining(","));
            String result = OcrHttpClientUtils.kdCloudHttpClientGet("/vrsp/doc/queryTaskInfoByTaskIds",
                Collections.singletonList(new OcrParam("taskIds", taskIds)));
            // partitioningBy always produces both the true and false keys, possibly with empty
            // lists, so both get calls below return a list.
            Map<Boolean, List<BatchTaskInfoVO>> parts = JSON.parseObject(result, TdaBatchTaskInfoResult.class)
                .getData().stream().collect(Collectors.partitioningBy(v -> "running".equals(v.getStatus())));
            TdaUtils.batchUpdateTdaTasks(parts.get(true));
            for (BatchTaskInfoVO vo : parts.get(false)) {
                // For each task no longer running, TdaUtils.execNotRunningTask runs before its
                // cache is refreshed, so the refreshed cache sees the final state.
                TdaUtils.execNotRunningTask(vo);
                TdaUtils.refreshCache(vo.getTaskId());
            }
        } catch (Exception e) {
            // Any failure, such as an HTTP or parse error, is logged, and the method still returns
            // true so the loop retries after the next pause.
            LOGGER.error("刷新差异分析任务失败", e);
        }
        // Only an empty running-task query stops the loop.
        return true;
    }
}
