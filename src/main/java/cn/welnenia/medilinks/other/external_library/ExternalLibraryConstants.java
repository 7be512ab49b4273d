/*
 * Names the package that holds the integrated third-party library classes.
 */
package cn.welnenia.medilinks.other.external_library;

/**
 * 内部集成的第三方库参数配置
 */
public interface ExternalLibraryConstants {
    String PACKAGE_NAME = "cn.welnenia.medilinks.other.external_library.libraries";
}
