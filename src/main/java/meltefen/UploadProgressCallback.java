/*
 * Empty interface with no methods, used as the type of FileUploadTask2's progress callback field.
 */
package meltefen;

public interface UploadProgressCallback {

}
