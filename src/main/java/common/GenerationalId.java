package common;

/** Names one work by its spec id. */
public final class GenerationalId {
    public final String workSpecId;

    public GenerationalId(String workSpecId) {
        this.workSpecId = workSpecId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GenerationalId && ((GenerationalId) other).workSpecId.equals(workSpecId);
    }

    @Override
    public int hashCode() {
        return workSpecId.hashCode();
    }
}
