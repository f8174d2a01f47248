/*
 * Maps one row of the ttk.dbo.ComponentSet table to a JPA entity, with the mapping annotations on
 * the getters, so the provider reads and writes state through these accessors. Three reference
 * columns are held as plain Integer ids rather than associations. Weights and replacements are
 * reached through inverse one-to-many collections. equals and hashCode compare only the eight
 * column values and never the collections.
 */
package zalvilio.model;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "ComponentSet", schema = "dbo", catalog = "ttk")
public class ComponentsetEntity {
    private Integer id;
    /**
     * A raw id, not an association: the number is written as set, and nothing in this class loads
     * or checks the row it refers to; the same holds for the next two fields.
     */
    private Integer idRawloss;
    private Integer idProjectttk;
    private Integer idSemiproduct;
    private String note;
    private Boolean fatcalc;
    /**
     * Nullable Boolean, so NULL in the column stays null here and is distinct from false; equals
     * treats null as equal only to null.
     */
    private Boolean sugarcalc;
    private Boolean powercalc;
    private Collection<CmpweightEntity> cmpweightsById;
    private Collection<ReplacementEntity> replacementsById;

    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    @Column(name = "ID_RawLoss", nullable = true, length = 10)
    public Integer getIdRawloss() {
        return idRawloss;
    }

    public void setIdRawloss(Integer idRawloss) {
        this.idRawloss = idRawloss;
    }

    @Basic
    @Column(name = "ID_ProjectTTK", nullable = true, length = 10)
    public Integer getIdProjectttk() {
        return idProjectttk;
    }

    public void setIdProjectttk(Integer idProjectttk) {
        this.idProjectttk = idProjectttk;
    }

    @Basic
    @Column(name = "ID_Semiproduct", nullable = true, length = 10)
    public Integer getIdSemiproduct() {
        return idSemiproduct;
    }

    public void setIdSemiproduct(Integer idSemiproduct) {
        this.idSemiproduct = idSemiproduct;
    }

    @Basic
    @Column(name = "Note", nullable = true, length = 128)
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Basic
    @Column(name = "FatCalc", nullable = true, length = 1)
    public Boolean getFatcalc() {
        return fatcalc;
    }

    public void setFatcalc(Boolean fatcalc) {
        this.fatcalc = fatcalc;
    }

    @Basic
    @Column(name = "SugarCalc", nullable = true, length = 1)
    public Boolean getSugarcalc() {
        return sugarcalc;
    }

    public void setSugarcalc(Boolean sugarcalc) {
        this.sugarcalc = sugarcalc;
    }

    @Basic
    @Column(name = "PowerCalc", nullable = true, length = 1)
    public Boolean getPowercalc() {
        return powercalc;
    }

    public void setPowercalc(Boolean powercalc) {
        this.powercalc = powercalc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so an instance never equals an
        // instance of a subclass, such as a runtime subclass made by the provider, even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) return false;

        ComponentsetEntity that = (ComponentsetEntity) o;

        if (fatcalc != null ? !fatcalc.equals(that.fatcalc) : that.fatcalc != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (idProjectttk != null ? !idProjectttk.equals(that.idProjectttk) : that.idProjectttk != null) return false;
        if (idRawloss != null ? !idRawloss.equals(that.idRawloss) : that.idRawloss != null) return false;
        if (idSemiproduct != null ? !idSemiproduct.equals(that.idSemiproduct) : that.idSemiproduct != null)
            return false;
        if (note != null ? !note.equals(that.note) : that.note != null) return false;
        if (powercalc != null ? !powercalc.equals(that.powercalc) : that.powercalc != null) return false;
        if (sugarcalc != null ? !sugarcalc.equals(that.sugarcalc) : that.sugarcalc != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal objects hash alike. The result changes
        // whenever a field changes, so an instance should not be modified while it sits in a
        // hash-based set or serves as a map key. Example: id 1 with every other field null gives
        // 31^7 = 27512614111, which wraps in int arithmetic to 1742810335.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (idRawloss != null ? idRawloss.hashCode() : 0);
        result = 31 * result + (idProjectttk != null ? idProjectttk.hashCode() : 0);
        result = 31 * result + (idSemiproduct != null ? idSemiproduct.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (fatcalc != null ? fatcalc.hashCode() : 0);
        result = 31 * result + (sugarcalc != null ? sugarcalc.hashCode() : 0);
        result = 31 * result + (powercalc != null ? powercalc.hashCode() : 0);
        return result;
    }

    /**
     * Inverse side: the CmpweightEntity property componentsetByIdComponentset owns the foreign
     * key. Adding to or removing from this collection alone writes nothing to the database; the
     * owning property on each weight must be set.
     */
    @OneToMany(mappedBy = "componentsetByIdComponentset")
    public Collection<CmpweightEntity> getCmpweightsById() {
        return cmpweightsById;
    }

    public void setCmpweightsById(Collection<CmpweightEntity> cmpweightsById) {
        this.cmpweightsById = cmpweightsById;
    }

    /**
     * Also inverse and owned by ReplacementEntity.componentsetByIdComponentset, so only that
     * property decides which component set a replacement row points to.
     */
    @OneToMany(mappedBy = "componentsetByIdComponentset")
    public Collection<ReplacementEntity> getReplacementsById() {
        return replacementsById;
    }

    public void setReplacementsById(Collection<ReplacementEntity> replacementsById) {
        this.replacementsById = replacementsById;
    }
}
