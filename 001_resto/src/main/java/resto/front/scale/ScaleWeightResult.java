package resto.front.scale;

import resto.db.DataClass;
import resto.devices.agent.AgentOkResult;
import resto.utils.math.Decimal;

/**
 * The weight a scale shows, in kilograms.
 */
@DataClass
public class ScaleWeightResult extends AgentOkResult {

    /**
     * Set only through deserialization, because the class has no setter and no constructor that
     * takes it.
     */
    private Decimal weight;

    /**
     * For deserialization.
     */
    protected ScaleWeightResult() {
    }

    public Decimal getWeight() {
        return weight;
    }
}
