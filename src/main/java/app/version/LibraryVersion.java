/*
 * Immutable pair of a library name and a version string that is compared, hashed and printed by
 * both fields. The constructor rejects a null version.
 */
package app.version;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        if (version != null) {
            this.version = version;
        } else {
            throw new NullPointerException("Null version");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            if (this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The name's hash is mixed and multiplied by the prime 1000003 before the XOR with the
        // version hash, so the two fields carry different weight and swapping them usually changes
        // the result. Any overflow wraps in int arithmetic.
        return (((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        // Produces text such as LibraryVersion{libraryName=a, version=b}.
        return sb.append(this.version).append("}").toString();
    }
}
