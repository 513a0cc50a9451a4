/*
 * Serves a native file system whose top-level FTP folders can be remapped to other physical
 * locations. Each path is first resolved under rootDir by the parent's getPhysicalName. The first
 * segment of the root-relative part is then looked up in virtualDirectoryMap and replaced by its
 * mapped path. Client-visible names and currDir keep the virtual form; only the File objects point
 * at the mapped locations.
 */
package org.apache.ftpserver.filesystem.nativefs.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;

public class HeNativeFileSystemView extends NativeFileSystemViewCopy{

	 /**
	  * Keys are a leading slash plus one segment, such as "/docs". Values are physical paths that
	  * the rest of the FTP path is appended to.
	  */
	 protected Map<String, String> virtualDirectoryMap = new HashMap<String, String>();
	
	public HeNativeFileSystemView(User user, boolean caseInsensitive,
			Map<String, String> virtualDirectoryMap) throws FtpException {
		super(user, caseInsensitive);

		this.virtualDirectoryMap = virtualDirectoryMap;
		
	}
	
	/**
	 * 转换虚拟目录路径
	 * @param ftpPath   ftp路径
	 * @return 完整的实际路径
	 */
	protected String getRealPhysicsPathFromFtpPath(String ftpPath) {
		
		//第1个/的位置
		int idx = ftpPath.indexOf('/');
		// For "/docs/a.txt" the second slash is at index 5, so "/docs" is looked up. If it maps to
		// "D:/share", the result is "D:/share/a.txt". A bare "/" leaves idx at -1 and falls
		// through to rootDir.
		if (idx >= 0) {
			//第2个/的位置
			idx = ftpPath.indexOf('/',idx+1);
			//如果不存在第2个/,使用后续的所有内容
			if (idx <0 && ftpPath.length() >1)
				idx = ftpPath.length();
			
			if (idx > 0) {
				//查找是否虚拟路径,如果是,则替换虚路径后转发
				String virtualPath = ftpPath.substring(0,idx);
				if (this.virtualDirectoryMap.containsKey(virtualPath)) {
					String physicsPath = virtualDirectoryMap.get(virtualPath);
					if (ftpPath.length() > idx + 1){
						return physicsPath + "/" + ftpPath.substring(idx+1);
					}else{
						return physicsPath;
					}
				}
			}
			
		}
		//如果虚路径不匹配,则直接转发
		
		return rootDir + ftpPath.substring(1);
	}
	
	/**
	 * 将根目录下的完整路径转换为实际物理路径(处理虚拟目录)
	 * @param realPhysicsPath 以根目录开头的完整路径
	 * @return 完整的实际路径
	 */
	protected String getRealPhysicsPathFromPhysicsPath(String realPhysicsPath){
		// Cutting at rootDir.length()-1 keeps rootDir's last character as the leading slash of the
		// FTP path.
		return getRealPhysicsPathFromFtpPath(realPhysicsPath.substring(this.rootDir.length()-1));
	}
	
	@Override
	public FtpFile getWorkingDirectory() {
        FtpFile fileObj;
        
        //这里要另外处理根目录替换
        if (currDir.equals("/")) {
        	fileObj = new NativeFtpFile("/", new File(rootDir), (User) user);
        }else{
        	String physicalName = this.getRealPhysicsPathFromFtpPath(currDir);
            File fileObjTemp = new File(physicalName);
            fileObj = new NativeFtpFile(currDir, fileObjTemp, (User) user);
        }
        
        return fileObj;
    }
	
	@Override
	public FtpFile getFile(String file) {

        // get actual file object
        String physicalName = getPhysicalName(rootDir, currDir, file, caseInsensitive);
        //转换物理路径
        String realPhysicsPath = this.getRealPhysicsPathFromPhysicsPath(physicalName);
        File fileObj = new File(realPhysicsPath);

        // strip the root directory and return
        String userFileName = physicalName.substring(rootDir.length() - 1);
        return new NativeFtpFile(userFileName, fileObj, (User) user);
    }


	@Override
	public boolean changeWorkingDirectory(String dir) {
        String physicalName = getPhysicalName(rootDir, currDir, dir, caseInsensitive);
        //转换物理路径
        String realPhysicsPath = this.getRealPhysicsPathFromPhysicsPath(physicalName);
        File dirObj = new File(realPhysicsPath);

        // Only the mapped location is checked as a directory, but currDir stores the virtual path
        // with a trailing slash.
        if (dirObj.isDirectory()) {

            // strip user root and add last '/' if necessary
            String userFileName = physicalName.substring(rootDir.length() - 1);
            if (userFileName.charAt(userFileName.length() - 1) != '/') {
                userFileName = userFileName + '/';
            }

            currDir = userFileName;
            return true;
        }
        return false;
    }
}
