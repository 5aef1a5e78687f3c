/*
 * Models the reply of the batch task-info query. TdaFlushDataExcutors parses it from JSON and
 * splits the task entries by status to decide which tasks are still updated in bulk and which are
 * finished one by one.
 */
package kd.ai.cvp.entity.tda;

import java.util.Date;
import java.util.List;

import kd.ai.cvp.entity.tda.algoCompare.ConversionAlgoInfo;

/** 文档比对 - 批量查询任务信息返回 */
public class TdaBatchTaskInfoResult {

    private int errorCode;
    private String description;
    /**
     * One entry per requested task. TdaFlushDataExcutors streams this list directly, so a reply
     * without data ends that refresh round with a logged exception.
     */
    private List<BatchTaskInfoVO> data;

    public TdaBatchTaskInfoResult() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BatchTaskInfoVO> getData() {
        return data;
    }

    public void setData(List<BatchTaskInfoVO> data) {
        this.data = data;
    }

    /** 批量任务信息 */
    public static class BatchTaskInfoVO {

        /**
         * Used as the key when the cache for a finished task is refreshed.
         */
        private String taskId;
        /**
         * Only the exact string "running" keeps a task in the bulk-update group; any other value,
         * including null, sends it to TdaUtils.execNotRunningTask.
         */
        private String status;
        private String progress;
        private Date endDate;
        private String summary;
        /**
         * The summary and details are carried as plain strings, unlike AlgoCompareData, which
         * holds them as typed objects.
         */
        private String details;
        /**
         * Page images of each document, in the same ConversionAlgoInfo form as AlgoCompareData
         * uses.
         */
        private List<ConversionAlgoInfo> baseImageList;
        private List<ConversionAlgoInfo> compareImageList;

        public BatchTaskInfoVO() {
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public List<ConversionAlgoInfo> getBaseImageList() {
            return baseImageList;
        }

        public void setBaseImageList(List<ConversionAlgoInfo> baseImageList) {
            this.baseImageList = baseImageList;
        }

        public List<ConversionAlgoInfo> getCompareImageList() {
            return compareImageList;
        }

        public void setCompareImageList(List<ConversionAlgoInfo> compareImageList) {
            this.compareImageList = compareImageList;
        }
    }
}
