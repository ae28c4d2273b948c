/*
 * Subclasses the support-library FileProvider without adding any behaviour.
 */
package com.mivorio.dev821064.app1036245;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider
{

}
