/*
 * Maps one row of the ttk.dbo.Dish table to a JPA entity, with annotations on the getters. It
 * holds a name, nullable Boolean flags, two Float measures, an integer percentage and two large
 * text columns exposed as JDBC Clob handles. It links to its subtype through an owned many-to-one
 * join and to its projects through an inverse one-to-many collection. equals and hashCode cover
 * the fourteen column fields only, so the two associations never affect identity or hashing.
 */
package zalvilio.model;

import java.sql.Clob;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "Dish", schema = "dbo", catalog = "ttk")
public class DishEntity {
    private Integer id;
    private String name;
    /**
     * Each of these Boolean flags keeps NULL as null, a third state besides true and false that
     * callers must check before unboxing.
     */
    private Boolean dryphis;
    private Boolean fatphis;
    private Boolean sugarphis;
    private Boolean saltphis;
    private Boolean inlinephis;
    /**
     * Float with a column length of 24, so values carry single precision and may not match decimal
     * input exactly.
     */
    private Float acidphis;
    private Float alcaliphis;
    private Boolean freshphis;
    private Boolean typelosschem;
    private Integer dryminpercent;
    /**
     * Clob handles rather than Strings: reading the text takes a call on the Clob itself, and the
     * getter does not return the characters.
     */
    private Clob hazardwork;
    private Clob hazardstorage;
    /**
     * Owned many-to-one reference written to the ID_DishSubtype column; setting it to null writes
     * NULL there.
     */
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
    @Column(name = "Name", nullable = true, length = 70)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(name = "DryPhis", nullable = true, length = 1)
    public Boolean getDryphis() {
        return dryphis;
    }

    public void setDryphis(Boolean dryphis) {
        this.dryphis = dryphis;
    }

    @Basic
    @Column(name = "FatPhis", nullable = true, length = 1)
    public Boolean getFatphis() {
        return fatphis;
    }

    public void setFatphis(Boolean fatphis) {
        this.fatphis = fatphis;
    }

    @Basic
    @Column(name = "SugarPhis", nullable = true, length = 1)
    public Boolean getSugarphis() {
        return sugarphis;
    }

    public void setSugarphis(Boolean sugarphis) {
        this.sugarphis = sugarphis;
    }

    @Basic
    @Column(name = "SaltPhis", nullable = true, length = 1)
    public Boolean getSaltphis() {
        return saltphis;
    }

    public void setSaltphis(Boolean saltphis) {
        this.saltphis = saltphis;
    }

    @Basic
    @Column(name = "InlinePhis", nullable = true, length = 1)
    public Boolean getInlinephis() {
        return inlinephis;
    }

    public void setInlinephis(Boolean inlinephis) {
        this.inlinephis = inlinephis;
    }

    @Basic
    @Column(name = "AcidPhis", nullable = true, length = 24)
    public Float getAcidphis() {
        return acidphis;
    }

    public void setAcidphis(Float acidphis) {
        this.acidphis = acidphis;
    }

    @Basic
    @Column(name = "AlcaliPhis", nullable = true, length = 24)
    public Float getAlcaliphis() {
        return alcaliphis;
    }

    public void setAlcaliphis(Float alcaliphis) {
        this.alcaliphis = alcaliphis;
    }

    @Basic
    @Column(name = "FreshPhis", nullable = true, length = 1)
    public Boolean getFreshphis() {
        return freshphis;
    }

    public void setFreshphis(Boolean freshphis) {
        this.freshphis = freshphis;
    }

    @Basic
    @Column(name = "TypeLossChem", nullable = true, length = 1)
    public Boolean getTypelosschem() {
        return typelosschem;
    }

    public void setTypelosschem(Boolean typelosschem) {
        this.typelosschem = typelosschem;
    }

    @Basic
    @Column(name = "DryMinPercent", nullable = true, length = 10)
    public Integer getDryminpercent() {
        return dryminpercent;
    }

    public void setDryminpercent(Integer dryminpercent) {
        this.dryminpercent = dryminpercent;
    }

    @Lob
    @Basic
    @Column(name = "HazardWork", nullable = true, length = 1073741823)
    public Clob getHazardwork() {
        return hazardwork;
    }

    public void setHazardwork(Clob hazardwork) {
        this.hazardwork = hazardwork;
    }

    @Lob
    @Basic
    @Column(name = "HazardStorage", nullable = true, length = 1073741823)
    public Clob getHazardstorage() {
        return hazardstorage;
    }

    public void setHazardstorage(Clob hazardstorage) {
        this.hazardstorage = hazardstorage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance never equals an instance of a subclass, even when
        // all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        DishEntity that = (DishEntity) o;

        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f are unequal,
        // unlike the == operator.
        if (acidphis != null ? !acidphis.equals(that.acidphis) : that.acidphis != null) return false;
        if (alcaliphis != null ? !alcaliphis.equals(that.alcaliphis) : that.alcaliphis != null) return false;
        if (dryminpercent != null ? !dryminpercent.equals(that.dryminpercent) : that.dryminpercent != null)
            return false;
        if (dryphis != null ? !dryphis.equals(that.dryphis) : that.dryphis != null) return false;
        if (fatphis != null ? !fatphis.equals(that.fatphis) : that.fatphis != null) return false;
        if (freshphis != null ? !freshphis.equals(that.freshphis) : that.freshphis != null) return false;
        // The Clob fields are compared with the Clob objects' own equals, so what counts as equal
        // here depends on the Clob implementation in use.
        if (hazardstorage != null ? !hazardstorage.equals(that.hazardstorage) : that.hazardstorage != null)
            return false;
        if (hazardwork != null ? !hazardwork.equals(that.hazardwork) : that.hazardwork != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (inlinephis != null ? !inlinephis.equals(that.inlinephis) : that.inlinephis != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (saltphis != null ? !saltphis.equals(that.saltphis) : that.saltphis != null) return false;
        if (sugarphis != null ? !sugarphis.equals(that.sugarphis) : that.sugarphis != null) return false;
        if (typelosschem != null ? !typelosschem.equals(that.typelosschem) : that.typelosschem != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal objects hash alike. A Boolean contributes
        // 1231 for true and 1237 for false at its position. An instance with every field null
        // hashes to 0 and also equals every other all-null instance, so blank new instances
        // collapse to one entry in a hash set.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (dryphis != null ? dryphis.hashCode() : 0);
        result = 31 * result + (fatphis != null ? fatphis.hashCode() : 0);
        result = 31 * result + (sugarphis != null ? sugarphis.hashCode() : 0);
        result = 31 * result + (saltphis != null ? saltphis.hashCode() : 0);
        result = 31 * result + (inlinephis != null ? inlinephis.hashCode() : 0);
        result = 31 * result + (acidphis != null ? acidphis.hashCode() : 0);
        result = 31 * result + (alcaliphis != null ? alcaliphis.hashCode() : 0);
        result = 31 * result + (freshphis != null ? freshphis.hashCode() : 0);
        result = 31 * result + (typelosschem != null ? typelosschem.hashCode() : 0);
        result = 31 * result + (dryminpercent != null ? dryminpercent.hashCode() : 0);
        result = 31 * result + (hazardwork != null ? hazardwork.hashCode() : 0);
        result = 31 * result + (hazardstorage != null ? hazardstorage.hashCode() : 0);
        return result;
    }

    /**
     * Owning side of the subtype link: this property alone writes ID_DishSubtype. The subtype is
     * not part of equals, so two dishes differing only in subtype are equal.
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
     * Inverse side owned by ProjectttkEntity.dishByIdDish; changes made only to this collection
     * are not stored, and the owning property on each project must be set.
     */
    @OneToMany(mappedBy = "dishByIdDish")
    public Collection<ProjectttkEntity> getProjectttksById() {
        return projectttksById;
    }

    public void setProjectttksById(Collection<ProjectttkEntity> projectttksById) {
        this.projectttksById = projectttksById;
    }
}
