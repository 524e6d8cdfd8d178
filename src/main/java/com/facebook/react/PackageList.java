package com.facebook.react;

import cn.jiguang.plugins.push.JPushPackage;
import com.facebook.react.shell.MainReactPackage;
import java.util.ArrayList;
import java.util.Arrays;
import org.devio.rn.splashscreen.SplashScreenReactPackage;

/**
 * The app's native library packages. React Native's Gradle plugin would generate this list; here it is
 * written by hand.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new SplashScreenReactPackage(),
                new JPushPackage()));
    }
}
