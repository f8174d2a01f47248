package resto.devices.agent;

import resto.db.DataClass;

/**
 * The agent's answer that it has done a task; tasks that bring data back answer a subclass.
 */
@DataClass
public class AgentOkResult {
}
