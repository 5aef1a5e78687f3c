// Stand-in of the host platform's data model: a changed value fires propertyChanged to the listener.
package kd.bos.entity.datamodel;

import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final Consumer<PropertyChangedArgs> listener;
    private boolean dataChanged;

    public DataModel(String entityName, Consumer<PropertyChangedArgs> listener) {
        this.dataEntity = new DynamicObject(entityName);
        this.listener = listener;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        if (!Objects.equals(dataEntity.get(name), value)) {
            dataEntity.set(name, value);
            dataChanged = true;
            listener.accept(new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(value)}));
        }
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public IDataEntityType getDataEntityType() {
        return dataEntity.getDataEntityType();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String name) {
        if (dataEntity.get(name) == null) {
            dataEntity.set(name, new DynamicObjectCollection());
        }
        return (DynamicObjectCollection) dataEntity.get(name);
    }

    /** 无表格界面，焦点在首行 */
    @Override
    public int getEntryCurrentRowIndex(String name) {
        return 0;
    }
}
