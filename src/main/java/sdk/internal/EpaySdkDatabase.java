/*
 * Describes the SDK's local database to the db layer. It has a fixed name, schema version 5 and
 * exactly one table built from ConfigObj, with a fresh table list on each getTables call.
 */
package sdk.internal;

import com.netease.epay.sdk.base.db.Database;
import com.netease.epay.sdk.base.db.DbTable;
import com.netease.epay.sdk.base.db.Table;
import com.netease.epay.sdk.base.qconfig.ConfigObj;

import java.util.ArrayList;
import java.util.List;

public class EpaySdkDatabase implements Database {

    @Override
    public List<Table> getTables() {
        List<Table> tables = new ArrayList<>();
        tables.add(new DbTable(ConfigObj.class));
        return tables;
    }

    @Override
    public String getName() {
        return "EpaySdkDb";
    }

    @Override
    public int getVersion() {
        return 5;
    }
}
