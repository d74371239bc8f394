package com.garlalix.framework;

public class SoftwareVersion {
    private String mVersionString = null;
    private int mMajorVersion = 0;
    private int mMinorVersion = 0;
    private int mRevision = 0;
    private int mBuild = 0;
    private boolean mOfficial = false;
   
    public SoftwareVersion(String version) {
        mVersionString = version;        

        // The regex escapes the dot so that it splits on literal dots. A null version throws here,
        // before the try block.
        String[] temp = mVersionString.split("\\.");
        try {
            if (temp.length >= 1)
                mMajorVersion = Integer.parseInt(temp[0]);
            if (temp.length >= 2)
                mMinorVersion = Integer.parseInt(temp[1]);
            if (temp.length >= 3)
                mRevision = Integer.parseInt(temp[2]);
            if (temp.length >= 4)
                mBuild = Integer.parseInt(temp[3]);

            // Five or more parts still fill the first four fields, but the version is not marked
            // official.
            mOfficial = temp.length == 4;
        }
        catch (NumberFormatException nfe) {
            // Fields parsed before the bad part keep their values. For example, "1.x.3" leaves
            // major at 1 and minor and revision at 0.
            mOfficial = false;
        }
    }

    @Override
    public String toString() {
        return mVersionString;
    }
    
    public String toVersionString() {
    	return new StringBuilder()
    		.append(mMajorVersion)
    		.append('.')
    		.append(mMinorVersion)
    		.append('.')
    		.append(mRevision)
    		.append('.')
    		.append(mBuild).toString();
    }

    public int major() {
        return mMajorVersion;
    }

    public int minor() {
        return mMinorVersion;
    }

    public int revision() {
        return mRevision;
    }

    public int build() {
        return mBuild;
    }

    public boolean official() {
        return mOfficial;
    }

    public boolean after(SoftwareVersion other) {
        if (major() != other.major())
            return major() > other.major();

        if (minor() != other.minor())
            return minor() > other.minor();

        if (revision() != other.revision())
            return revision() > other.revision();

        return build() > other.build();
    }
}
