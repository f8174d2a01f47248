/*
 * Maps one row of the ttk.dbo.MenuContent table, which ties a project to a menu with two done
 * weights and an extra charge. Both links are owned many-to-one joins, so this entity writes the
 * ID_ProjectTTK and ID_Menu foreign keys. equals and hashCode use only the four column fields.
 */
package zalvilio.model;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "MenuContent", schema = "dbo", catalog = "ttk")
public class MenucontentEntity {
    private Integer id;
    private Float densedoneweight;
    /**
     * An Integer while the dense weight is a Float, so liquid weights hold whole numbers only, and
     * any fraction set by a caller has to be rounded before the value is assigned.
     */
    private Integer liquiddoneweight;
    private Float extracharge;
    private ProjectttkEntity projectttkByIdProjectttk;
    private MenuEntity menuByIdMenu;

    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    @Column(name = "DenseDoneWeight", nullable = true, length = 24)
    public Float getDensedoneweight() {
        return densedoneweight;
    }

    public void setDensedoneweight(Float densedoneweight) {
        this.densedoneweight = densedoneweight;
    }

    @Basic
    @Column(name = "LiquidDoneWeight", nullable = true, length = 10)
    public Integer getLiquiddoneweight() {
        return liquiddoneweight;
    }

    public void setLiquiddoneweight(Integer liquiddoneweight) {
        this.liquiddoneweight = liquiddoneweight;
    }

    @Basic
    @Column(name = "ExtraCharge", nullable = true, length = 24)
    public Float getExtracharge() {
        return extracharge;
    }

    public void setExtracharge(Float extracharge) {
        this.extracharge = extracharge;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenucontentEntity that = (MenucontentEntity) o;

        // Float.equals compares bit patterns: NaN matches NaN, but 0.0f and -0.0f differ. The
        // project and menu links are not compared, so rows with equal numbers in different menus
        // are equal.
        if (densedoneweight != null ? !densedoneweight.equals(that.densedoneweight) : that.densedoneweight != null)
            return false;
        if (extracharge != null ? !extracharge.equals(that.extracharge) : that.extracharge != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (liquiddoneweight != null ? !liquiddoneweight.equals(that.liquiddoneweight) : that.liquiddoneweight != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals over the same four fields. Example: id 1 and the other three null
        // gives 1 → 31 → 961 → 29791.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (densedoneweight != null ? densedoneweight.hashCode() : 0);
        result = 31 * result + (liquiddoneweight != null ? liquiddoneweight.hashCode() : 0);
        result = 31 * result + (extracharge != null ? extracharge.hashCode() : 0);
        return result;
    }

    /**
     * Both many-to-one properties are owning sides, so setting them here is what writes
     * ID_ProjectTTK and ID_Menu; null writes NULL.
     */
    @ManyToOne
    @JoinColumn(name = "ID_ProjectTTK", referencedColumnName = "ID")
    public ProjectttkEntity getProjectttkByIdProjectttk() {
        return projectttkByIdProjectttk;
    }

    public void setProjectttkByIdProjectttk(ProjectttkEntity projectttkByIdProjectttk) {
        this.projectttkByIdProjectttk = projectttkByIdProjectttk;
    }

    @ManyToOne
    @JoinColumn(name = "ID_Menu", referencedColumnName = "ID")
    public MenuEntity getMenuByIdMenu() {
        return menuByIdMenu;
    }

    public void setMenuByIdMenu(MenuEntity menuByIdMenu) {
        this.menuByIdMenu = menuByIdMenu;
    }
}
