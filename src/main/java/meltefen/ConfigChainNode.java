/*
 * Looks up a sibling controller by name through the attached manager; setEnabledState does nothing
 * here.
 */
package meltefen;

public class ConfigChainNode extends BaseController<RecordLiveManager> {
    public ConfigChainNode findNode(String name) {
        ControllerManager manager = this.manager;
        return (ConfigChainNode) (manager == null ? null : manager.get(name));
    }

    public void setEnabledState(boolean enabled) {

    }
}
