// Stand-in for the PhotoFilter library, written for this project (the project only constructs it).
package com.uvstudio.him.photofilterlibrary;

public class PhotoFilter {
    public PhotoFilter() {
    }
}
