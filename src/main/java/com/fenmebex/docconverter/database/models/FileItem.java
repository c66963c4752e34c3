/*
 * Carries one conversion job between the picker, the database and the transfer services, and is
 * passed between screens as a Parcelable. setStatus is overloaded: an int argument goes to the
 * numeric status and a String to the server's status word. The parcel writes the id and three
 * ints, then the five times as one long array and the sixteen strings as one string array, and
 * CREATOR reads them back in the same order.
 */
package com.fenmebex.docconverter.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One conversion job: the picked document, its server job and the converted result. The files
 * in this version call one value by several names; each group of names reads and writes one
 * field, so a value set under one name is read under the others.
 */
public class FileItem implements Parcelable {
    private long id;
    /** The job id; also called the item's name. */
    private String jobId;
    /** Status code (AppUtils.getStatusMessage). */
    private int status;
    /** The server's word for the job: RUNNING, FAILED, FULL... */
    private String conversionStatus;
    /** Where the result is downloaded from. */
    private String downloadUrl;
    /** The picked file or content URI; after download, the converted file. */
    private String path;
    /**
     * Also written by setConvertedFileName and setDisplayName, so setting the result's name
     * replaces the picked file's name.
     */
    private String fileName;
    /**
     * Text already formatted for display, not a timestamp; the creation time in milliseconds is
     * createdAt.
     */
    private String date;
    /**
     * Formatted text, not a byte count.
     */
    private String size;
    /**
     * Stored without the dot, e.g. "docx"; DriverActivity sets it to empty when the name has no
     * dot.
     */
    private String extension;
    /** The server's conversion code, a key of ConversionClient.getFileExtension. */
    private String conversion;
    /** The result type the server reported, which gives the output's MIME type. */
    private String resultType;
    /**
     * These have one getter and one setter each, with no other names.
     */
    private String fileInputMimetype;
    private String fileOutputExtension;
    private String fileOutputMimetype;
    /**
     * This and the other times are milliseconds since the epoch, as openFile sets them from
     * System.currentTimeMillis.
     */
    private long createdAt;
    private long uploadStartedAt;
    /**
     * Has no setter under its own name; setConversionStartedAt writes it, and getStartTime and
     * getConversionStartedAt both read it.
     */
    private long startTime;
    private long downloadStartedAt;
    private long convertedAt;
    /**
     * An int kept apart from status; nothing here copies one into the other.
     */
    private int progress;
    private String thumbnailPath;
    private int pageCount;
    private String convertedSize;
    private String outputPath;

    /**
     * Leaves every string null and every number zero; the parcel reader fills the fields directly.
     */
    public FileItem() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getJobId() { return jobId; }
    public void setJobId(String jobId) { this.jobId = jobId; }
    /**
     * Reads and writes jobId, so setName changes the job id.
     */
    public String getName() { return jobId; }
    public void setName(String name) { this.jobId = name; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getFileStatus() { return status; }
    public void setFileStatus(int status) { this.status = status; }
    public int getState() { return status; }
    public void setStateCode(int status) { this.status = status; }
    /**
     * Reads status, not progress.
     */
    public int getProgressStatus() { return status; }

    /**
     * An overload: with a String argument it writes conversionStatus and leaves the numeric status
     * unchanged.
     */
    public void setStatus(String conversionStatus) { this.conversionStatus = conversionStatus; }
    public String getConversionStatus() { return conversionStatus; }
    public void setConversionStatus(String conversionStatus) { this.conversionStatus = conversionStatus; }
    public String getJobState() { return conversionStatus; }

    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String url) { this.downloadUrl = url; }
    public String getFileUrl() { return downloadUrl; }
    public void setFileUrl(String url) { this.downloadUrl = url; }
    public String getResultUrl() { return downloadUrl; }
    public void setResultUrl(String url) { this.downloadUrl = url; }

    /**
     * The same field holds either a local path or a content URI string; nothing here tells which.
     */
    public String getFilePath() { return path; }
    public void setFilePath(String path) { this.path = path; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getSourcePath() { return path; }
    public String getSourceUri() { return path; }
    public void setSourceUri(String uri) { this.path = uri; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setConvertedFileName(String fileName) { this.fileName = fileName; }
    public void setDisplayName(String fileName) { this.fileName = fileName; }

    /** The last segment of the output path, else the file name. */
    public String getConvertedName() {
        // An output path ending in "out/report.pdf" gives "report.pdf"; with no output path, the
        // picked file's name is returned.
        return outputPath != null ? new File(outputPath).getName() : fileName;
    }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getFileDate() { return date; }
    public void setFileDate(String date) { this.date = date; }

    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getFileSize() { return size; }
    public void setFileSize(String size) { this.size = size; }

    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getFileInputExtension() { return extension; }
    public void setFileInputExtension(String extension) { this.extension = extension; }

    /**
     * getConversion has no matching setter; setConversionType and setColumnConversionType write
     * this field.
     */
    public String getConversion() { return conversion; }
    public String getConversionType() { return conversion; }
    public void setConversionType(String conversion) { this.conversion = conversion; }
    public String getColumnConversionType() { return conversion; }
    public void setColumnConversionType(String conversion) { this.conversion = conversion; }

    public String getResultType() { return resultType; }
    public void setResultType(String resultType) { this.resultType = resultType; }
    /**
     * getLocalConversionType reads resultType, not conversion.
     */
    public String getLocalConversionType() { return resultType; }
    public void setLocalConversionType(String resultType) { this.resultType = resultType; }

    public String getFileInputMimetype() { return fileInputMimetype; }
    public void setFileInputMimetype(String mimetype) { this.fileInputMimetype = mimetype; }
    public String getFileOutputExtension() { return fileOutputExtension; }
    public void setFileOutputExtension(String extension) { this.fileOutputExtension = extension; }
    public String getFileOutputMimetype() { return fileOutputMimetype; }
    public void setFileOutputMimetype(String mimetype) { this.fileOutputMimetype = mimetype; }

    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    /**
     * getFileDateInMillis reads createdAt, not the formatted date field.
     */
    public long getFileDateInMillis() { return createdAt; }
    public void setFileDateInMillis(long millis) { this.createdAt = millis; }

    public long getUploadStartedAt() { return uploadStartedAt; }
    public void setUploadStartedAt(long time) { this.uploadStartedAt = time; }
    public long getStartTime() { return startTime; }
    public long getConversionStartedAt() { return startTime; }
    public void setConversionStartedAt(long time) { this.startTime = time; }
    public long getDownloadStartedAt() { return downloadStartedAt; }
    public void setDownloadStartedAt(long time) { this.downloadStartedAt = time; }

    public long getConvertedAt() { return convertedAt; }
    public void setConvertedAt(long time) { this.convertedAt = time; }
    public void setConvertedTime(long time) { this.convertedAt = time; }
    public void setCompletedTime(long time) { this.convertedAt = time; }

    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getThumbnailPath() { return thumbnailPath; }
    public void setThumbnailPath(String path) { this.thumbnailPath = path; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int count) { this.pageCount = count; }
    public String getConvertedSize() { return convertedSize; }
    public void setConvertedSize(String size) { this.convertedSize = size; }
    public String getOutputPath() { return outputPath; }
    public void setOutputPath(String path) { this.outputPath = path; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // CREATOR must read in exactly this order; a new field has to be added in both places at
        // the same position.
        out.writeLong(id);
        out.writeInt(status);
        out.writeInt(progress);
        out.writeInt(pageCount);
        // The times go as one array, from index 0 createdAt to index 4 convertedAt.
        out.writeLongArray(new long[] {createdAt, uploadStartedAt, startTime, downloadStartedAt, convertedAt});
        out.writeStringArray(new String[] {jobId, conversionStatus, downloadUrl, path, fileName, date,
                size, extension, conversion, resultType, fileInputMimetype, fileOutputExtension,
                fileOutputMimetype, thumbnailPath, convertedSize, outputPath});
    }

    /**
     * Parcelable requires this exact name; the platform looks the field up by reflection.
     */
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            // Fields are assigned directly, bypassing the setters and their other names.
            FileItem item = new FileItem();
            item.id = in.readLong();
            item.status = in.readInt();
            item.progress = in.readInt();
            item.pageCount = in.readInt();
            long[] times = in.createLongArray();
            item.createdAt = times[0];
            item.uploadStartedAt = times[1];
            item.startTime = times[2];
            item.downloadStartedAt = times[3];
            item.convertedAt = times[4];
            // s[8] is conversion and s[9] is resultType; swapping two indices here would silently
            // exchange values, since every slot holds a plain string.
            String[] s = in.createStringArray();
            item.jobId = s[0];
            item.conversionStatus = s[1];
            item.downloadUrl = s[2];
            item.path = s[3];
            item.fileName = s[4];
            item.date = s[5];
            item.size = s[6];
            item.extension = s[7];
            item.conversion = s[8];
            item.resultType = s[9];
            item.fileInputMimetype = s[10];
            item.fileOutputExtension = s[11];
            item.fileOutputMimetype = s[12];
            item.thumbnailPath = s[13];
            item.convertedSize = s[14];
            item.outputPath = s[15];
            return item;
        }

        @Override
        public FileItem[] newArray(int size) {
            // Used by the platform when it reads arrays of items; the array it returns has only
            // empty slots.
            return new FileItem[size];
        }
    };
}
