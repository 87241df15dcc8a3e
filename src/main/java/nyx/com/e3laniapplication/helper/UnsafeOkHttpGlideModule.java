/*
 * A Glide library module whose registerComponents override adds nothing to the registry.
 */
package nyx.com.e3laniapplication.helper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

public class UnsafeOkHttpGlideModule extends LibraryGlideModule
{

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry)
    {
    }
}
