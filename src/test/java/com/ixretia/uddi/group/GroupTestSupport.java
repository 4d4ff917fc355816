package com.ixretia.uddi.group;

import static com.ixretia.uddi.account.AccountTestSupport.runScript;
import static org.junit.Assert.fail;

import com.hp.ixretia.spring.BeanFactoryHelper;
import com.hp.ixretia.um.group.LocalizedGroupException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupInfo;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;
import org.springframework.util.FileSystemUtils;

/**
 * Starts what the host starts: the Spring context of the shipped conf/configContext.xml held by
 * BeanFactoryHelper (ConfigManager, the account and group beans, notificationApi, the database layer
 * on conf/database.xml) with an HSQLDB file database of its own under target/, made anew, and the
 * account and group tables of the shipped schemas. Each test class runs in its own JVM.
 */
public final class GroupTestSupport {

    public interface Call {
        void run() throws Exception;
    }

    private GroupTestSupport() {
    }

    public static void start(String name) throws Exception {
        FileSystemUtils.deleteRecursively(new File("target/" + name));
        System.setProperty("wasp.db.config.dir", "conf");
        System.setProperty("hsql.database.file", "target/" + name + "/db");
        BeanFactoryHelper.use();
        runScript("/com/ixretia/uddi/account/database/account-schema.sql");
        runScript("/com/ixretia/uddi/group/database/group-schema.sql");
    }

    public static void stop() {
        BeanFactoryHelper.release();
    }

    /** A group with its description, private flag and members (by login name). */
    public static Group group(String name, String owner, String description, boolean privateGroup, String... members)
            throws Exception {
        GroupInfo info = new GroupInfo(name, owner);
        info.setDescription(description);
        info.setPrivateGroup(privateGroup);
        UserInfoArrayList users = new UserInfoArrayList();
        for (String member : members) {
            users.add(new UserInfo(member));
        }
        return new Group(info, users, null);
    }

    public static List<String> names(GroupInfoArrayList infos) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; infos != null && i < infos.size(); i++) {
            names.add(infos.get(i).getName());
        }
        return names;
    }

    public static List<String> logins(UserInfoArrayList users) {
        List<String> logins = new ArrayList<String>();
        for (int i = 0; users != null && i < users.size(); i++) {
            logins.add(users.get(i).getLoginName());
        }
        return logins;
    }

    /** the error number of the LocalizedGroupException the call fails with */
    public static int refused(Call call) throws Exception {
        try {
            call.run();
        } catch (LocalizedGroupException e) {
            return e.getErrno();
        }
        fail("refusal expected");
        return 0;
    }
}
