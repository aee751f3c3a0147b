/*
 * Stores, locates, deletes and hashes downloaded model files under an app-private root directory
 * that is chosen once, at construction. For each model, a StrategyResolver supplies a folder name,
 * an optional sub-path and whether the download must be unzipped. Each path is built as root +
 * separator + fixed prefix + folder name, with the sub-path appended when it is non-empty.
 * saveModelFile runs the main flow: clear the previous copy, copy the temporary download into the
 * model folder, delete the temporary file, optionally extract the archive, then return a hash of
 * the file or folder. getModelPath and deleteModelFile rebuild the same path from stored model
 * info, and integrityCheck compares a file's hash with an expected one.
 */
package com.huawei.hms.mlsdk.model.download.http;

import android.content.Context;
import android.os.Build;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Manages model files on local storage
public class ModelFileManager {

    // Resolves the file operation strategy for each model
    public StrategyResolver resolver;

    /**
     * Root directory for every model folder. It stays empty if the weak context was already
     * cleared or canonical path resolution failed, and the path builders below prepend it without
     * checking.
     */
    public String modelRootPath;

    /**
     * The context is held weakly, so a collected context leaves the root path empty.
     * getNoBackupFilesDir only exists from Lollipop (API 21), so older devices fall back to the
     * cache directory. Newer devices use the no-backup directory, which automatic backup skips.
     */
    public ModelFileManager(WeakReference<Context> context, StrategyResolver resolver) {
        this.resolver = resolver;

        // This path will be used as root path to store the download model files
        String tempPath = "";
        Context ctx = context.get();
        if (ctx != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    tempPath = ctx.getCacheDir().getCanonicalPath();
                } catch (IOException e) {
                    SmartLog.e("MLSDK_MODEL_FileFolderUtils", "getModelRootPath failed");
                }
            } else {
                try {
                    tempPath = ctx.getNoBackupFilesDir().getCanonicalPath();
                } catch (IOException e) {
                    SmartLog.e("MLSDK_MODEL_FileFolderUtils", "getModelRootPath failed");
                }
            }
        }
        // Assigned only here, so every later path uses the root resolved at construction time.
        modelRootPath = tempPath;
    }

    /**
     * @param remoteModel MLRemoteModel
     * @param tmpFile     the temporary downloaded model file
     * @return String : model file hash code
     */
    public String saveModelFile(MLRemoteModel remoteModel, File tmpFile) throws MLException {
        boolean isDelete;

        // The strategy decides the folder name here. Later it also decides whether to unzip and
        // which sub-path to hash.
        ModelFileManagerStrategy fileStrategy = resolver.fetchFileStrategy(remoteModel);

        String fileFolderName = fileStrategy.getModelFolderPath(remoteModel);

        // The prefix is joined to the folder name with no separator between them, so root R and
        // folder F give the directory R/<prefix>F, not R/<prefix>/F.
        String modelPath = modelRootPath + File.separator + "com.huawei.hms.ml.model.download." + fileFolderName;

        File modelPathFile = new File(modelPath);

        // The model file name is the last segment of the temporary file path
        String modelFileName;
        try {
            // Splitting on "/" takes the last path segment. For "/a/b/model.zip" the parts are "",
            // "a", "b", "model.zip", which gives "model.zip". If canonicalisation throws, the name
            // is empty and modelFile points at the folder itself.
            String[] name = tmpFile.getCanonicalPath().split("\\/");
            modelFileName = name[name.length - 1];
        } catch (IOException e) {
            SmartLog.e("MLSDK_MODEL_ModelFileManager", "processName failed: " + e.getMessage());
            modelFileName = "";
        }
        SmartLog.d("MLSDK_MODEL_ModelFileManager", "saveModelFile modelFileName: " + modelFileName);

        SmartLog.d("MLSDK_MODEL_ModelFileManager", "saveModelFile modelPath: " + modelPath);

        File modelFile = new File(modelPath + File.separator + modelFileName);

        // Delete the expired model file, if any
        ModelFileManagerStrategy manager = resolver.fetchFileStrategy(remoteModel);
        String expiredFolderName = manager.getModelFolderPath(remoteModel);
        String rootPath = modelRootPath + File.separator + "com.huawei.hms.ml.model.download." + expiredFolderName;

        // The sub-path is derived from the new file name. When it is empty, the whole model folder
        // is removed. The removal happens before the folder is recreated below, so files from an
        // older version do not mix with the new copy.
        String filePath = manager.getModelFilePath(remoteModel, modelFileName);
        if (filePath != null && !filePath.isEmpty()) {
            rootPath = rootPath + File.separator + filePath;
        }
        SmartLog.d("MLSDK_MODEL_ModelFileManager", "deleteModelFile from path: " + rootPath);
        deleteFileAtPath(rootPath);
        // The folder either already exists or is created here. If neither is true, null is
        // returned and the temporary file stays untouched.
        boolean isSave = modelPathFile.exists() || modelPathFile.mkdirs();
        if (!isSave) {
            return null;
        } else {
            // A file with the same name must be gone before the copy, otherwise null is returned
            // and the temporary file is left in place.
            boolean isExistOld = !modelFile.exists() || modelFile.delete();
            if (!isExistOld) {
                SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile delete failed");
                return null;
            } else {
                FileInputStream fis = null;
                FileOutputStream fos = null;

                try {
                    fis = new FileInputStream(tmpFile);
                    fos = new FileOutputStream(modelFile);
                    // The copy uses 1024-byte chunks, writing only bytesRead bytes each time so
                    // the final partial chunk is not padded. A 2500-byte file is written as 1024,
                    // 1024 and then 452 bytes.
                    byte[] buff = new byte[1024];

                    int bytesRead;

                    while ((bytesRead = fis.read(buff)) != -1) {
                        fos.write(buff, 0, bytesRead);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // A failed copy returns null and leaves the temporary file in place.
                    SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile failed: " + e.getMessage());
                    return null;
                } finally {
                    // The output stream is closed first. The nested finally still closes the input
                    // stream if that close throws. Close errors are only logged and never change
                    // the method's result.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
                                }
                            }
                        }
                    } else if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
                        }
                    }
                }
            }
        }

        /**
         * Delete the tmp file to free storage
         */
        isSave = tmpFile.delete();
        // The temporary file is deleted once the copy succeeded; a failed delete returns null.
        if (!isSave) {
            // The copied model file stays in the folder even though null is returned here.
            SmartLog.w("MLSDK_MODEL_ModelFileManager", "saveModelFile delete failed");
            return null;
        } else {
            /**
             * Unzip if needed
             */
            if (fileStrategy.isNeedUnCompress()) {
                FileInputStream fis = null;
                ZipInputStream zipInputStream = null;
                try {
                    // Extraction reads the copy inside the model folder, because the temporary
                    // file has already been deleted at this point.
                    fis = new FileInputStream(modelFile);
                    zipInputStream = new ZipInputStream(fis);
                    ZipEntry zipEntry = zipInputStream.getNextEntry();

                    for (; zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                        String targetFileNameOrPath = modelPathFile + File.separator + zipEntry.getName();
                        // only accept entries whose resolved location stays inside the model folder
                        String basePath = modelPathFile.getCanonicalPath();
                        String targetPath = new File(targetFileNameOrPath).getCanonicalPath();
                        // The separator is added before startsWith so that a sibling folder with a
                        // longer name does not match. With base "/r/m", the entry "../m2/x"
                        // resolves to "/r/m2/x", which starts with "/r/m" but not with "/r/m/", so
                        // it is rejected.
                        boolean isInstall = targetPath.equals(basePath)
                                || targetPath.startsWith(basePath + File.separator);


                        if (isInstall) {
                            if (!zipEntry.isDirectory()) {
                                DownloadUtils.extractFile(zipInputStream, targetFileNameOrPath);
                            } else if (!new File(targetFileNameOrPath).mkdir()) {
                                SmartLog.e("MLSDK_MODEL_FileFolderUtils", "unZipFile mkdir failed");
                                break;
                            }
                            // Closing the entry moves the stream past any unread data before
                            // getNextEntry is called.
                            zipInputStream.closeEntry();
                        } else {
                            SmartLog.w("MLSDK_MODEL_FileFolderUtils", "The unzip path invalid, stop unzip");
                            // This MLException is not an IOException, so the catch below does not
                            // handle it and it propagates to the caller. The finally still closes
                            // both streams, and the archive and any entries already extracted
                            // remain on disk.
                            throw new MLException("The unzip path invalid, stop unzip", 2);
                        }
                    }
                } catch (IOException e) {
                    // A read or write error during extraction returns null; the archive is kept.
                    SmartLog.e("MLSDK_MODEL_FileFolderUtils", "unZipFile failed: " + e.getMessage());
                    return null;
                } finally {
                    if (zipInputStream != null) {
                        try {
                            zipInputStream.close();
                        } catch (IOException e) {
                            SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
                                }
                            }
                        }
                    } else if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
                        }
                    }
                }
                // The archive is removed once it is extracted. If that delete fails, null is
                // returned even though the extracted files are in place.
                isDelete = modelFile.delete();
                if (!isDelete) {
                    SmartLog.w("MLSDK_MODEL_ModelFileManager", "saveModelFile delete destFile file failed");
                    return null;
                }
            }

            String md5Value = null;
            if (fileStrategy.isNeedUnCompress()) {
                String folderPath = null;
                try {
                    folderPath = modelPathFile.getCanonicalPath();
                } catch (IOException e) {
                    SmartLog.e("MLSDK_MODEL_ModelFileManager", "saveModelFile faild");
                    // This canonicalisation failure returns an empty string, unlike the other
                    // failures in this method, which return null.
                    return "";
                }

                // The sub-path is built from the same file name used in the deletion step, so the
                // hash covers the location that was cleared and refilled.
                String subPath = fileStrategy.getModelFilePath(remoteModel, modelFileName);
                if (subPath != null && !subPath.isEmpty()) {
                    folderPath = folderPath + File.separator + subPath;
                }
                SmartLog.d("MLSDK_MODEL_ModelFileManager", "getFolderMd5 from path: " + folderPath);
                File dirFile = new File(folderPath);
                md5Value = DownloadUtils.getDirMd5(dirFile);
            } else {
                // Without extraction, the hash is taken from the single copied file.
                md5Value = DownloadUtils.getFileMd5(modelFile);
            }
            SmartLog.d("MLSDK_MODEL_ModelFileManager", "saveModelFile hashCode: " + md5Value);
            return md5Value;
        }
    }

    /**
     * get the model path
     *
     * @param remoteModel MLRemoteModel
     * @param map         Map<String, String>
     * @return String
     */
    public String getModelPath(MLRemoteModel remoteModel, Map<String, String> map) {
        // The layout matches saveModelFile, but the sub-path comes from stored model info. When
        // the strategy returns no sub-path, the caller gets the model folder itself.
        ModelFileManagerStrategy manager = resolver.fetchFileStrategy(remoteModel);
        String folderName = manager.getModelFolderPath(remoteModel);
        String filePath = manager.getModelFilePath(remoteModel, map);
        String modelPath = modelRootPath + File.separator + "com.huawei.hms.ml.model.download." + folderName;
        if (filePath != null && !filePath.isEmpty()) {
            modelPath = modelPath + File.separator + filePath;
        }
        return modelPath;
    }

    /**
     * Delete the downloaded temporary file.
     *
     * @param tmpFile download temporary file
     */
    public void deleteTempFile(File tmpFile) {
        // A failed delete is only logged, and the caller gets no result.
        boolean deleteStatus = tmpFile.delete();
        if (!deleteStatus) {
            SmartLog.e("MLSDK_MODEL_ModelFileManager", "handleIntegrityCheckFail delete temp file failed");
        }
    }

    /**
     * delete model file
     *
     * @param remoteModel the model information object
     */
    public boolean deleteModelFile(MLRemoteModel remoteModel, Map<String, String> modelInfo) {
        /**
         * Delete the model file
         */
        ModelFileManagerStrategy manager = resolver.fetchFileStrategy(remoteModel);
        String fileFolderName = manager.getModelFolderPath(remoteModel);
        String rootPath = modelRootPath + File.separator + "com.huawei.hms.ml.model.download." + fileFolderName;
        // The sub-path comes from the stored model info, not from a file name as in saveModelFile.
        String filePath = manager.getModelFilePath(remoteModel, modelInfo);
        if (filePath != null && !filePath.isEmpty()) {
            rootPath = rootPath + File.separator + filePath;
        }
        SmartLog.d("MLSDK_MODEL_ModelFileManager", "deleteModelFile from path : " + rootPath);
        // Deletion uses the same recursive helper that saveModelFile uses to clear the old copy.
        return deleteFileAtPath(rootPath);
    }

    /**
     * @param modelFile        model file
     * @param originHash the remote model file hash
     * @return check status of intrgrity check
     */
    public boolean integrityCheck(File modelFile, String originHash) {
        // A missing or empty expected hash fails the check before the file is read.
        if (originHash == null || originHash.isEmpty()) {
            SmartLog.e("MLSDK_MODEL_ModelFileManager", "integrityCheck originHash invalid");
            return false;
        }

        String localMd5 = DownloadUtils.getFileMd5(modelFile);
        if (localMd5 == null || localMd5.isEmpty()) {
            SmartLog.e("MLSDK_MODEL_ModelFileManager", "integrityCheck md5Value invalid");
            return false;
        }
        SmartLog.d("MLSDK_MODEL_ModelFileManager", "integrityCheck: " + originHash + " / " + localMd5);
        // String.equals is case-sensitive, so the expected hash must use the same letter case that
        // DownloadUtils.getFileMd5 produces.
        return localMd5.equals(originHash);
    }

    public String getFileMd5(File file) {
        String md5Value;
        // Directories go to the folder hash and anything else to the single-file hash, the same
        // split that saveModelFile makes by strategy.
        if (file.isDirectory()) {
            md5Value = DownloadUtils.getDirMd5(file);
        } else {
            md5Value = DownloadUtils.getFileMd5(file);
        }
        return md5Value;
    }

    public final boolean deleteFileAtPath(String rootPath) {
        File rootFile = new File(rootPath);
        // The result of the recursive delete is returned unchanged. deleteModelFile passes it to
        // its caller, while saveModelFile ignores it.
        return DownloadUtils.deleteRecursively(rootFile);
    }
}
