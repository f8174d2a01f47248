/*
 * Maps one row of the ttk.dbo.DishLoss table to a JPA entity. The entity holds a name and six
 * integer loss values, with getter-level annotations. It links to a dish subtype through an owned
 * many-to-one join on ID_DishSubtype and to projects through an inverse collection. equals and
 * hashCode use only the eight column fields, never the two associations.
 */
package zalvilio.model;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "DishLoss", schema = "dbo", catalog = "ttk")
public class DishlossEntity {
    private Integer id;
    private String name;
    /**
     * Loss values are whole-number Integers; nothing here restricts their range or sign. null
     * stands for a NULL column and must be checked before arithmetic, or unboxing throws
     * NullPointerException.
     */
    private Integer dryloss;
    private Integer fiberloss;
    private Integer fatloss;
    private Integer monosloss;
    private Integer starchloss;
    private Integer kilocaloriesloss;
    private DishsubtypeEntity dishsubtypeByIdDishsubtype;
    private Collection<ProjectttkEntity> projectttksById;

    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    @Column(name = "Name", nullable = true, length = 80)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(name = "DryLoss", nullable = true, length = 10)
    public Integer getDryloss() {
        return dryloss;
    }

    public void setDryloss(Integer dryloss) {
        this.dryloss = dryloss;
    }

    @Basic
    @Column(name = "FiberLoss", nullable = true, length = 10)
    public Integer getFiberloss() {
        return fiberloss;
    }

    public void setFiberloss(Integer fiberloss) {
        this.fiberloss = fiberloss;
    }

    @Basic
    @Column(name = "FatLoss", nullable = true, length = 10)
    public Integer getFatloss() {
        return fatloss;
    }

    public void setFatloss(Integer fatloss) {
        this.fatloss = fatloss;
    }

    @Basic
    @Column(name = "MonosLoss", nullable = true, length = 10)
    public Integer getMonosloss() {
        return monosloss;
    }

    public void setMonosloss(Integer monosloss) {
        this.monosloss = monosloss;
    }

    @Basic
    @Column(name = "StarchLoss", nullable = true, length = 10)
    public Integer getStarchloss() {
        return starchloss;
    }

    public void setStarchloss(Integer starchloss) {
        this.starchloss = starchloss;
    }

    @Basic
    @Column(name = "KilocaloriesLoss", nullable = true, length = 10)
    public Integer getKilocaloriesloss() {
        return kilocaloriesloss;
    }

    public void setKilocaloriesloss(Integer kilocaloriesloss) {
        this.kilocaloriesloss = kilocaloriesloss;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so instances of a subclass never compare equal to this
        // one.
        if (o == null || getClass() != o.getClass()) return false;

        DishlossEntity that = (DishlossEntity) o;

        // Only column fields are compared: two rows with identical values but different subtypes
        // or project lists are equal.
        if (dryloss != null ? !dryloss.equals(that.dryloss) : that.dryloss != null) return false;
        if (fatloss != null ? !fatloss.equals(that.fatloss) : that.fatloss != null) return false;
        if (fiberloss != null ? !fiberloss.equals(that.fiberloss) : that.fiberloss != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (kilocaloriesloss != null ? !kilocaloriesloss.equals(that.kilocaloriesloss) : that.kilocaloriesloss != null)
            return false;
        if (monosloss != null ? !monosloss.equals(that.monosloss) : that.monosloss != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (starchloss != null ? !starchloss.equals(that.starchloss) : that.starchloss != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields as equals; the value changes with any field, so don't
        // mutate an instance used as a hash key. Example: id 2 with all seven other fields null
        // gives 2 × 31^7 = 55025228222. In int arithmetic that wraps to -809346626, so negative
        // results are normal.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (dryloss != null ? dryloss.hashCode() : 0);
        result = 31 * result + (fiberloss != null ? fiberloss.hashCode() : 0);
        result = 31 * result + (fatloss != null ? fatloss.hashCode() : 0);
        result = 31 * result + (monosloss != null ? monosloss.hashCode() : 0);
        result = 31 * result + (starchloss != null ? starchloss.hashCode() : 0);
        result = 31 * result + (kilocaloriesloss != null ? kilocaloriesloss.hashCode() : 0);
        return result;
    }

    /**
     * Owning side: this property alone writes ID_DishSubtype; the subtype's own collections are
     * not consulted when saving.
     */
    @ManyToOne
    @JoinColumn(name = "ID_DishSubtype", referencedColumnName = "ID")
    public DishsubtypeEntity getDishsubtypeByIdDishsubtype() {
        return dishsubtypeByIdDishsubtype;
    }

    public void setDishsubtypeByIdDishsubtype(DishsubtypeEntity dishsubtypeByIdDishsubtype) {
        this.dishsubtypeByIdDishsubtype = dishsubtypeByIdDishsubtype;
    }

    /**
     * Inverse side owned by ProjectttkEntity.dishlossByIdDishloss; editing only this collection
     * changes nothing in the database.
     */
    @OneToMany(mappedBy = "dishlossByIdDishloss")
    public Collection<ProjectttkEntity> getProjectttksById() {
        return projectttksById;
    }

    public void setProjectttksById(Collection<ProjectttkEntity> projectttksById) {
        this.projectttksById = projectttksById;
    }
}
