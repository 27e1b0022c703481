/*
 * Declares storage for Model objects, addressed by their Class. It covers lookup by id, by one
 * named field's value, or of all rows; single and bulk save, insert and removal; a raw update by
 * table and where clause; and a check for whether a class's table exists. What the int results
 * mean is defined by the implementing class.
 */
package unnamed;

import android.content.ContentValues;

import java.util.Collection;
import java.util.List;

/**
 * Provide methods to persistently store {@link Model} objects.
 */
public interface ObjectStore {

    public int update(String table, String whereClause, int id, ContentValues values);

    public <T extends Model> T findById(Object modelId, Class<T> modelClass);

    public <T extends Model> List<T> findAll(Class<T> modelClass);

    public <T1, T2 extends Model> List<T2> findByField(T1 lookUpValue, Class<T2> modelClass, String lookUpField);

    public <T extends Model> void save(T model);

    public <T extends Model> void saveAll(Collection<T> models);

    public <T extends Model> void saveList(List<T> models);

    public <T extends Model> void insertAll(List<Object> values, Class<T> modelClass);

    public <T extends Model> int removeAll(Collection<T> models);

    public <T extends Model> int removeMatching(List<T> lookupList, Class<? extends Model> modelClass);

    public <T extends Model> void removeById(Object modelId, Class<T> modelClass);

    public <T extends Model> void deleteList(List<T> models);

    public <T extends Model> boolean tableExists(Class<T> modelClass);

}
