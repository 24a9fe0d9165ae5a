package com.quaravik.app.bean.newV;

/**
 * One image slot of the return form: the picked local file, and after helper/put-img the server's
 * file name (sent as the image id) and its small image URL. A bean with none of them is the empty
 * "add" slot.
 */
public class UploadBean {
    private String localPath;
    private String serverPath;
    private String serverName;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
