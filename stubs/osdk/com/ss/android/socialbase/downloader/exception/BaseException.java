package osdk.com.ss.android.socialbase.downloader.exception;

/** Stand-in for the socialbase downloader's failure, with its code and message. */
public class BaseException extends Exception {

    private final int errorCode;
    private final String errorMessage;

    public BaseException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
