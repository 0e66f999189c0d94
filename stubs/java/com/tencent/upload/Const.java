// Stand-in for Tencent upload's Const: the file type the app uploads.
package com.tencent.upload;

public class Const {
    public enum FileType {
        Photo
    }
}
