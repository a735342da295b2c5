/*
 * Empty interface with no methods; FileUploadTask2 casts it to UploadResultListener to report
 * failures.
 */
package meltefen;

public interface UploadCallback {

}
