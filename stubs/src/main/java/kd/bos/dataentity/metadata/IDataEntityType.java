// Stand-in of the host platform's entity type: its name; an entity that extends none is its own extend name.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    default String getExtendName() {
        return getName();
    }
}
