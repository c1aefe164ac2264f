/*
 * Models a file-upload reply as a code string plus an UpLoadData block. That block holds the
 * file's name, URL, storage group and path, URI, MIME type and size, all as strings. Fields have
 * package access, so classes in this package can read or set them directly as well as through the
 * accessors.
 */
package com.example.misrobot.futuredoctor.Response;

public class UpLoadFileResponse {
    String code;
    /**
     * Null until setData is called or a value is assigned directly; callers must check it before
     * reading nested fields.
     */
    UpLoadData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UpLoadData getData() {
        return data;
    }

    public void setData(UpLoadData data) {
        this.data = data;
    }

    /**
     * Static, so it can be created on its own without an enclosing UpLoadFileResponse.
     */
    public static class UpLoadData {
        String fullname;
        String url;
        String fdfs_group;
        String fdfs_path;
        String uri;
        String file_mimetype;
        /**
         * Kept as text; any numeric use needs parsing by the caller.
         */
        String file_size;

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFdfs_group() {
            return fdfs_group;
        }

        public void setFdfs_group(String fdfs_group) {
            this.fdfs_group = fdfs_group;
        }

        public String getFdfs_path() {
            return fdfs_path;
        }

        public void setFdfs_path(String fdfs_path) {
            this.fdfs_path = fdfs_path;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getFile_mimetype() {
            return file_mimetype;
        }

        public void setFile_mimetype(String file_mimetype) {
            this.file_mimetype = file_mimetype;
        }

        public String getFile_size() {
            return file_size;
        }

        public void setFile_size(String file_size) {
            this.file_size = file_size;
        }
    }
}
