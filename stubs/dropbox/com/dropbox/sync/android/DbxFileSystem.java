/*
 * Stand-in for the Dropbox Sync API, used only so the app's code runs here (see
 * DbxAccountManager).
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a linked account, kept in its local folder. Nothing is uploaded or downloaded.
 */
public final class DbxFileSystem {

    private final File mFolder;

    private DbxFileSystem(File folder) {
        mFolder = folder;
    }

    /**
     * Gets the file system of an account, creating its folder if needed.
     * @throws DbxException.Unauthorized if the account is null (the app is not linked).
     */
    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null) {
            throw new DbxException.Unauthorized("No linked account.");
        }
        account.mFolder.mkdirs();
        return new DbxFileSystem(account.mFolder);
    }

    public boolean exists(DbxPath path) throws DbxException {
        return path.toFile(mFolder).exists();
    }

    public boolean isFile(DbxPath path) throws DbxException {
        return path.toFile(mFolder).isFile();
    }

    /**
     * Opens an existing file.
     * @throws DbxException if there is no such file.
     */
    public DbxFile open(DbxPath path) throws DbxException {
        final File file = path.toFile(mFolder);
        if (!file.isFile()) {
            throw new DbxException("No such file: " + path);
        }
        return new DbxFile(file);
    }

    /**
     * Creates a new, empty file and opens it.
     * @throws DbxException if the file already exists or cannot be made.
     */
    public DbxFile create(DbxPath path) throws DbxException {
        final File file = path.toFile(mFolder);
        try {
            file.getParentFile().mkdirs();
            if (!file.createNewFile()) {
                throw new DbxException("File already exists: " + path);
            }
        } catch (IOException ex) {
            throw new DbxException("Could not create: " + path, ex);
        }
        return new DbxFile(file);
    }

    /**
     * @return The files and folders directly in the given folder.
     * @throws DbxException if it is not a folder.
     */
    public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
        final String[] names = path.toFile(mFolder).list();
        if (names == null) {
            throw new DbxException("Not a folder: " + path);
        }
        final List<DbxFileInfo> entries = new ArrayList<DbxFileInfo>();
        for (String name : names) {
            entries.add(new DbxFileInfo(path.child(name)));
        }
        return entries;
    }

    /**
     * Deletes a file or an empty folder.
     * @throws DbxException if nothing was deleted.
     */
    public void delete(DbxPath path) throws DbxException {
        if (!path.toFile(mFolder).delete()) {
            throw new DbxException("Could not delete: " + path);
        }
    }

    /**
     * Returns at once: the folder is already local.
     */
    public void syncNowAndWait() throws DbxException {
    }
}
