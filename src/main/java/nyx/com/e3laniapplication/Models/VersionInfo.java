/*
 * Holds update details (the latest version code, a text of new updates, a file url and an
 * importnat flag), all set in the constructor and exposed through getters and setters.
 */
package nyx.com.e3laniapplication.Models;

public class VersionInfo
{
    private int latest_v_code;

    private String new_updates;
    private String file_url;

    public VersionInfo(int latest_v_code, String new_updates, String file_url, boolean importnat) {
        this.latest_v_code = latest_v_code;
        this.new_updates = new_updates;
        this.file_url = file_url;
        this.importnat = importnat;
    }

    public int getLatest_v_code() {
        return latest_v_code;
    }

    public void setLatest_v_code(int latest_v_code) {
        this.latest_v_code = latest_v_code;
    }

    public String getNew_updates() {
        return new_updates;
    }

    public void setNew_updates(String new_updates) {
        this.new_updates = new_updates;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public boolean isImportnat() {
        return importnat;
    }

    public void setImportnat(boolean importnat) {
        this.importnat = importnat;
    }

    /**
     * Declared after its accessors; the constructor assigns it, so the position of the declaration
     * has no effect.
     */
    private boolean importnat;

}
